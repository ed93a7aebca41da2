/*
 * Dagger factory that builds an AppIdInterceptor around a SettingsStore, either through a wrapped
 * provider or directly via create.
 */
package io.smooch.core.network;

import dagger.internal.Factory;

import io.smooch.core.persistence.SettingsStore;

import javax.inject.Provider;

public final class AppIdInterceptorFactory implements Factory<AppIdInterceptor> {
  private final Provider<SettingsStore> storeProvider;

  public AppIdInterceptorFactory(Provider<SettingsStore> storeProvider) {
    this.storeProvider = storeProvider;
  }

  @Override
  public AppIdInterceptor get() {
    // Each call pulls a store from the provider and returns a fresh interceptor. Nothing is cached
    // here.
    return create(storeProvider.get());
  }

  public static AppIdInterceptor create(SettingsStore store) {
    return new AppIdInterceptor(store);
  }

  public static AppIdInterceptorFactory createFactory(Provider<SettingsStore> storeProvider) {
    return new AppIdInterceptorFactory(storeProvider);
  }
}
