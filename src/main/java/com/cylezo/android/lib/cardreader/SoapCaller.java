/*
 * Calls a SOAP 1.1 web service over HTTP. params[0] names the operation, the remaining entries
 * become arg1 onward, and a fixed application id is always sent as arg0. callSoap returns the
 * primitive response as text, or null after any failure. callSoapOrZero trims that text and falls
 * back to "0", and checkCard uses it for the card check, substituting "Test" for a null vm.
 */
package com.cylezo.android.lib.cardreader;

import android.annotation.SuppressLint;
import android.os.StrictMode;
import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

@SuppressLint("NewApi")
public class SoapCaller {
	private static String authUrl = "http://auth.cardservice.example:8080/CheckAuth?wsdl";
	
	public static String checkCard(String vm, String cardNo) {
		if (vm == null)
			vm = "Test";
		
		return SoapCaller.callSoapOrZero( new String[] {	
				"checkAuthCard", cardNo, vm
		});
	}
	
    public static String callSoap(String[] params)
    {
        try
        {
        	// Permits network and disk access on the calling thread so the blocking call below
        	// also runs on the main thread; the policy stays in effect for that thread afterwards.
        	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        	
        	String methodName = params[0];
        	String authUrl1 = "http://page.cardvendor.example/" + methodName;
        	String appName = "YOUR_APP_ID";
        	
            SoapObject Request = new SoapObject("http://page.cardvendor.example/", methodName); 
            Request.addProperty("arg0", appName); 
            for (int i = 1; i < params.length; i++)
            {
            	String propertyName = "arg" + i;
            	Request.addProperty(propertyName, params[i]);
            }
            
            SoapSerializationEnvelope soapEnvelope =new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE aht = new HttpTransportSE(authUrl);

            String ret = null;
            
            aht.call(authUrl1, soapEnvelope);

            // A response that is not a primitive fails this cast and lands in the catch, so null
            // is returned.
            SoapPrimitive response = (SoapPrimitive) soapEnvelope.getResponse();

            ret = response.toString();

            aht.reset();
            
            return ret;
        }
            catch (Exception e)
        {
                Log.i("SoapCaller", "Error:" + e.getMessage());
                e.printStackTrace();
        }

        return null;
    }
    
    public static String callSoapOrZero(String[] params)
    {
	    try
	    {
	    	String retStr = callSoap(params);
	    	if (retStr != null)
	    	{
	    		return retStr.trim();
	    	}
	    }
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    }
    
    	return "0";
    }
}
