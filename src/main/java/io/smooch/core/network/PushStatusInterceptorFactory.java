/*
 * Dagger factory that builds a PushStatusInterceptor around a ServiceState, either through a
 * wrapped provider or directly via create.
 */
package io.smooch.core.network;

import dagger.internal.Factory;

import io.smooch.core.service.ServiceState;

import javax.inject.Provider;

public final class PushStatusInterceptorFactory implements Factory<PushStatusInterceptor> {
  private final Provider<ServiceState> serviceProvider;

  public PushStatusInterceptorFactory(Provider<ServiceState> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public PushStatusInterceptor get() {
    // Each call pulls a ServiceState from the provider and returns a fresh interceptor. Nothing is
    // cached between calls.
    return create(serviceProvider.get());
  }

  public static PushStatusInterceptor create(ServiceState service) {
    return new PushStatusInterceptor(service);
  }

  public static PushStatusInterceptorFactory createFactory(Provider<ServiceState> serviceProvider) {
    return new PushStatusInterceptorFactory(serviceProvider);
  }
}
