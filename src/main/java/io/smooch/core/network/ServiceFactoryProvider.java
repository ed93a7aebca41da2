/*
 * Dagger factory for ServiceFactory that takes two providers of the same Set<Interceptor> type.
 * Only argument position tells them apart: the first is the default set and the second the auth
 * set. Swapping them would route the auth interceptors to SmoochApi.
 */
package io.smooch.core.network;

import dagger.internal.Factory;

import java.util.Set;

import javax.inject.Provider;

import okhttp3.Interceptor;

public final class ServiceFactoryProvider implements Factory<ServiceFactory> {
  private final Provider<Set<Interceptor>> defaultInterceptorsProvider;
  private final Provider<Set<Interceptor>> authInterceptorsProvider;

  public ServiceFactoryProvider(Provider<Set<Interceptor>> defaultInterceptorsProvider,
      Provider<Set<Interceptor>> authInterceptorsProvider) {
    this.defaultInterceptorsProvider = defaultInterceptorsProvider;
    this.authInterceptorsProvider = authInterceptorsProvider;
  }

  @Override
  public ServiceFactory get() {
    // Both sets are fetched anew on every call, and a new ServiceFactory is returned each time.
    return create(defaultInterceptorsProvider.get(), authInterceptorsProvider.get());
  }

  public static ServiceFactory create(Set<Interceptor> defaultInterceptors,
      Set<Interceptor> authInterceptors) {
    return new ServiceFactory(defaultInterceptors, authInterceptors);
  }

  public static ServiceFactoryProvider createFactory(Provider<Set<Interceptor>> defaultInterceptorsProvider,
      Provider<Set<Interceptor>> authInterceptorsProvider) {
    return new ServiceFactoryProvider(defaultInterceptorsProvider, authInterceptorsProvider);
  }
}
