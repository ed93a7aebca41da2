/*
 * Dagger factory that builds a ClientIdInterceptor around a ServiceState, either through a wrapped
 * provider or directly via create.
 */
package io.smooch.core.network;

import dagger.internal.Factory;

import io.smooch.core.service.ServiceState;

import javax.inject.Provider;

public final class ClientIdInterceptorFactory implements Factory<ClientIdInterceptor> {
  private final Provider<ServiceState> serviceProvider;

  public ClientIdInterceptorFactory(Provider<ServiceState> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public ClientIdInterceptor get() {
    // Each call pulls a ServiceState from the provider and returns a fresh interceptor. Nothing is
    // cached between calls.
    return create(serviceProvider.get());
  }

  public static ClientIdInterceptor create(ServiceState service) {
    return new ClientIdInterceptor(service);
  }

  public static ClientIdInterceptorFactory createFactory(Provider<ServiceState> serviceProvider) {
    return new ClientIdInterceptorFactory(serviceProvider);
  }
}
