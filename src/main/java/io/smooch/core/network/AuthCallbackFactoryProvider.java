/*
 * Dagger factory for AuthCallbackFactory that passes the provided AuthenticationDelegate into its
 * constructor. The static create builds one without a provider.
 */
package io.smooch.core.network;

import dagger.internal.Factory;

import io.smooch.core.AuthenticationDelegate;

import javax.inject.Provider;

public final class AuthCallbackFactoryProvider implements Factory<AuthCallbackFactory> {
  private final Provider<AuthenticationDelegate> delegateProvider;

  public AuthCallbackFactoryProvider(Provider<AuthenticationDelegate> delegateProvider) {
    this.delegateProvider = delegateProvider;
  }

  @Override
  public AuthCallbackFactory get() {
    // The delegate is fetched from the provider on every call, and each call yields a new
    // AuthCallbackFactory.
    return create(delegateProvider.get());
  }

  public static AuthCallbackFactory create(AuthenticationDelegate delegate) {
    return new AuthCallbackFactory(delegate);
  }

  public static AuthCallbackFactoryProvider createFactory(Provider<AuthenticationDelegate> delegateProvider) {
    return new AuthCallbackFactoryProvider(delegateProvider);
  }
}
