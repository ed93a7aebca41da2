/*
 * Dagger factory that builds an AppNameInterceptor from an AppInfo, either through a wrapped
 * provider or directly via create.
 */
package io.smooch.core.network;

import dagger.internal.Factory;

import io.smooch.core.utils.AppInfo;

import javax.inject.Provider;

public final class AppNameInterceptorFactory implements Factory<AppNameInterceptor> {
  private final Provider<AppInfo> appInfoProvider;

  public AppNameInterceptorFactory(Provider<AppInfo> appInfoProvider) {
    this.appInfoProvider = appInfoProvider;
  }

  @Override
  public AppNameInterceptor get() {
    // Each call pulls an AppInfo from the provider and returns a fresh interceptor. Nothing is
    // cached here.
    return create(appInfoProvider.get());
  }

  public static AppNameInterceptor create(AppInfo appInfo) {
    return new AppNameInterceptor(appInfo);
  }

  public static AppNameInterceptorFactory createFactory(Provider<AppInfo> appInfoProvider) {
    return new AppNameInterceptorFactory(appInfoProvider);
  }
}
