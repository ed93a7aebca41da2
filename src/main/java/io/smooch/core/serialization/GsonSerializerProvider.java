/*
 * Dagger factory for GsonSerializer whose own instance is a lazy singleton.
 */
package io.smooch.core.serialization;

import dagger.internal.Factory;

public final class GsonSerializerProvider implements Factory<GsonSerializer> {
  @Override
  public GsonSerializer get() {
    // Returns a new serializer on every call; only the provider is shared.
    return newSerializer();
  }

  public static GsonSerializerProvider getInstance() {
    return SingletonHolder.INSTANCE;
  }

  public static GsonSerializer newSerializer() {
    return new GsonSerializer();
  }

  /**
   * The holder class loads and creates INSTANCE on the first getInstance call.
   */
  private static final class SingletonHolder {
    private static final GsonSerializerProvider INSTANCE = new GsonSerializerProvider();
  }
}
