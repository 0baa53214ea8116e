/*
 * Key for the in-memory image cache that pairs a URL with image options. The same URL loaded with
 * different options is cached separately.
 */
package org.xutils.guanghu.image;

final class MemCacheKey {

    public final String url;
    public final ImageOptions options;

    public MemCacheKey(String url, ImageOptions options) {
        this.url = url;
        this.options = options;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MemCacheKey that = (MemCacheKey) o;
        // Both fields must be non-null. Two keys are equal only when they have the same URL and
        // equal options.
        return url.equals(that.url) && options.equals(that.options);
    }

    @Override
    public int hashCode() {
        int result = url.hashCode();
        // Mixes both fields with a multiplier of 31, so keys that are equal under equals hash
        // alike.
        result = 31 * result + options.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return url + options.toString();
    }
}
