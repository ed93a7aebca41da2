/*
 * Dagger factory for UserAgentInterceptor that draws one AppInfo and one DeviceInfo for each
 * interceptor it builds.
 */
package io.smooch.core.network;

import dagger.internal.Factory;

import io.smooch.core.utils.AppInfo;
import io.smooch.core.utils.DeviceInfo;

import javax.inject.Provider;

public final class UserAgentInterceptorFactory implements Factory<UserAgentInterceptor> {
  /**
   * userAgentProvider supplies the AppInfo and appInfoProvider supplies the DeviceInfo. create
   * expects them in that order.
   */
  private final Provider<AppInfo> userAgentProvider;
  private final Provider<DeviceInfo> appInfoProvider;

  public UserAgentInterceptorFactory(Provider<AppInfo> userAgentProvider, Provider<DeviceInfo> appInfoProvider) {
    this.userAgentProvider = userAgentProvider;
    this.appInfoProvider = appInfoProvider;
  }

  @Override
  public UserAgentInterceptor get() {
    // Each call fetches from both providers and builds a new interceptor, so the string reflects
    // the values at that moment.
    return create(userAgentProvider.get(), appInfoProvider.get());
  }

  public static UserAgentInterceptor create(AppInfo appInfo, DeviceInfo deviceInfo) {
    return new UserAgentInterceptor(appInfo, deviceInfo);
  }

  public static UserAgentInterceptorFactory createFactory(Provider<AppInfo> userAgentProvider,
      Provider<DeviceInfo> appInfoProvider) {
    return new UserAgentInterceptorFactory(userAgentProvider, appInfoProvider);
  }
}
