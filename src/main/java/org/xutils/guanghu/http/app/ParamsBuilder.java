/*
 * Contract for hooks that fill in default request parameters, add signatures, build the request
 * URI and cache key, and supply the SSL socket factory used for a request.
 */
package org.xutils.guanghu.http.app;

import javax.net.ssl.SSLSocketFactory;

import org.xutils.guanghu.http.RequestParams;
import org.xutils.guanghu.http.annotation.HttpRequest;

/**
 * Params构建器和签名处理类
 *
 */
public interface ParamsBuilder {

    void buildParams(RequestParams params);

    void buildSign(RequestParams params, String[] signs);

    String buildUri(RequestParams params, HttpRequest httpRequest);

    String buildCacheKey(RequestParams params, String[] cacheKeys);

    SSLSocketFactory getSSLSocketFactory();
}
