/*
 * Callback that receives the finished otp value as a string.
 */
package com.smart.television.launcher.listeners;

public interface OtpListener
{
    void otpFinished(String otp);
}
