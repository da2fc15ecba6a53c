package me.obvalor.network;

/**
 * The server's error body, {"message": "..."}. A plain Java class, so the repositories can read it
 * with a Moshi that has no Kotlin adapter factory.
 */
public class ApiError {
    public String message;
}
