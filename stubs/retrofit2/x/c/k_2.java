// Stand-in for Retrofit's scalars converter (retrofit2.converter.scalars.ScalarsConverterFactory) under its
// shrunken name retrofit2.x.c.k_2; f() is create(). Strings, primitives and their boxes go as text/plain.
package retrofit2.x.c;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

public final class k_2 extends Converter.Factory {
    private static final MediaType TEXT = MediaType.get("text/plain; charset=UTF-8");

    private k_2() {
    }

    public static k_2 f() {
        return new k_2();
    }

    private static boolean isScalar(Type type) {
        return type == String.class || type == boolean.class || type == Boolean.class || type == byte.class
                || type == Byte.class || type == char.class || type == Character.class || type == double.class
                || type == Double.class || type == float.class || type == Float.class || type == int.class
                || type == Integer.class || type == long.class || type == Long.class || type == short.class
                || type == Short.class;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        if (isScalar(type)) {
            return value -> RequestBody.create(String.valueOf(value), TEXT);
        }
        return null;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == String.class) {
            return ResponseBody::string;
        }
        if (type == Boolean.class || type == boolean.class) {
            return body -> Boolean.valueOf(body.string());
        }
        if (type == Byte.class || type == byte.class) {
            return body -> Byte.valueOf(body.string());
        }
        if (type == Character.class || type == char.class) {
            return body -> {
                String text = body.string();
                if (text.length() != 1) {
                    throw new IOException("Expected body of length 1 for Character conversion but was " + text.length());
                }
                return text.charAt(0);
            };
        }
        if (type == Double.class || type == double.class) {
            return body -> Double.valueOf(body.string());
        }
        if (type == Float.class || type == float.class) {
            return body -> Float.valueOf(body.string());
        }
        if (type == Integer.class || type == int.class) {
            return body -> Integer.valueOf(body.string());
        }
        if (type == Long.class || type == long.class) {
            return body -> Long.valueOf(body.string());
        }
        if (type == Short.class || type == short.class) {
            return body -> Short.valueOf(body.string());
        }
        return null;
    }
}
