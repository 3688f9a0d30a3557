/*
 * Holds the GMPayResult callback: OnSuccess takes any object and OnError takes a message.
 */
package com.quadanor.sdk;

public class GMInterface {

    public interface GMPayResult {
        void OnSuccess(final Object OBJ);

        void OnError(String Message);
    }

}
