/*
 * Base class for response parsers that read the raw InputStream. The string-based parse is final
 * and returns null, so subclasses implement only the stream variant.
 */
package org.xutils.guanghu.http.app;

import java.io.InputStream;
import java.lang.reflect.Type;

public abstract class InputStreamResponseParser implements ResponseParser {

    public abstract Object parse(Type resultType, Class<?> resultClass, InputStream inputStream);

    @Override
    @Deprecated
    public final Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        return null;
    }
}
