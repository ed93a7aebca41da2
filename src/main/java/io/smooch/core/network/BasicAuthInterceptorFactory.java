/*
 * Dagger factory that builds a BasicAuthInterceptor around a SettingsStore, either through a
 * wrapped provider or directly via create.
 */
package io.smooch.core.network;

import dagger.internal.Factory;

import io.smooch.core.persistence.SettingsStore;

import javax.inject.Provider;

public final class BasicAuthInterceptorFactory implements Factory<BasicAuthInterceptor> {
  private final Provider<SettingsStore> storeProvider;

  public BasicAuthInterceptorFactory(Provider<SettingsStore> storeProvider) {
    this.storeProvider = storeProvider;
  }

  @Override
  public BasicAuthInterceptor get() {
    // Each call pulls a store from the provider and returns a fresh interceptor. Nothing is cached
    // between calls.
    return create(storeProvider.get());
  }

  public static BasicAuthInterceptor create(SettingsStore store) {
    return new BasicAuthInterceptor(store);
  }

  public static BasicAuthInterceptorFactory createFactory(Provider<SettingsStore> storeProvider) {
    return new BasicAuthInterceptorFactory(storeProvider);
  }
}
