package com.dalbetia.rkserverapi.common;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PartMapUtils {

    /**
     * A text value for a @PartMap of a multipart request.
     */
    public static RequestBody toRequestBodyOfText(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }
}
