package com.calterex.ixteno;

/**
 * Thrown by the model APIs when a request over the cloud bearer cannot be made. Unchecked, so the
 * API methods need not declare it.
 */
public class CloudApiException extends RuntimeException
{
    public CloudApiException(String message)
    {
        super(message);
    }
}
