/*
 * Describes a call by method name and a map of named arguments. ReturnValue is a mutable holder
 * that starts at the default value passed to its constructor.
 */
package com.renvelio.engine;

import java.util.HashMap;

public class RCatNativeCallMessageHandler
    {
    public final static boolean ALLOW_NATIVE_CALLS = true;
    

    public static void sendMessage(String method, HashMap<String, Object> args)
        {
        }

    public static <T> void sendMessage(String method, HashMap<String, Object> args, RCatNativeCallMessageHandler.ReturnValue<T> retValue)
        {
        }
    
    public static class ReturnValue <T>
        {
        public T value;
        
        public ReturnValue(T defaultValue)
            {
            this.value = defaultValue;
            }
        }

    
    public static String getCurrentMethodName()
        {
        return "";
        }
    
    }
