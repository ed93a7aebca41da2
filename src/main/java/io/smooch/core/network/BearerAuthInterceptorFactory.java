/*
 * Dagger factory that builds a BearerAuthInterceptor around a SettingsStore, either through a
 * wrapped provider or directly via create.
 */
package io.smooch.core.network;

import dagger.internal.Factory;

import io.smooch.core.persistence.SettingsStore;

import javax.inject.Provider;

public final class BearerAuthInterceptorFactory implements Factory<BearerAuthInterceptor> {
  private final Provider<SettingsStore> storeProvider;

  public BearerAuthInterceptorFactory(Provider<SettingsStore> storeProvider) {
    this.storeProvider = storeProvider;
  }

  @Override
  public BearerAuthInterceptor get() {
    // Each call pulls a store from the provider and returns a fresh interceptor. Nothing is cached
    // between calls.
    return create(storeProvider.get());
  }

  public static BearerAuthInterceptor create(SettingsStore store) {
    return new BearerAuthInterceptor(store);
  }

  public static BearerAuthInterceptorFactory createFactory(Provider<SettingsStore> storeProvider) {
    return new BearerAuthInterceptorFactory(storeProvider);
  }
}
