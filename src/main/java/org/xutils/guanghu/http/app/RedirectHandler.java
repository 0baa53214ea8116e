/*
 * Lets a caller supply the parameters for the follow-up request when a request is redirected.
 */
package org.xutils.guanghu.http.app;

import org.xutils.guanghu.http.RequestParams;
import org.xutils.guanghu.http.request.UriRequest;

/**
 * 自定义重定向回掉处理
 *
 */
public interface RedirectHandler {

    RequestParams getRedirectParams(UriRequest request);
}
