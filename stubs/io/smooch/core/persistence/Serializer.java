// Stand-in for the Smooch (Sunshine Conversations) Android SDK, which no reachable registry serves.
package io.smooch.core.persistence;

public interface Serializer {
    <T> T deserialize(String data, Class<T> clazz);

    String serialize(Object obj);
}
