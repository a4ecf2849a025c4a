/*
 * Checks in the background whether a URL answers, and writes a status number into one GameActivity
 * field chosen by the flag. setUrl must be called before execute.
 */
package com.minelor.engine;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

class httpTask extends AsyncTask<Void, Void, Integer>
{
    private String murl;
    private String mflag;
    HttpURLConnection mcon;
    
    public httpTask ()
    {
        mcon = null; 
    }
 
    public void setUrl(String url, String flag)
    {
        murl = url;
        mflag = flag;
    }
 
    /**
     * Only the flags "Google" and "GateWay" store anything; any other flag leaves both fields
     * unchanged.
     */
    private void setHttpStatus(int code)
    {
        if ( mflag.equals("Google") )
        {
            GameActivity.googleStatus = code;
        }
        else if ( mflag.equals("GateWay") )
        {
            GameActivity.gatewayStatus = code;
        }
    }
    
    private void testHttpUrl()
    {
        URL url = null;
        try
        {
            url = new URL(murl);
            mcon = (HttpURLConnection) url.openConnection();
            // The status becomes 2 once the connection object exists. It then becomes 3 on HTTP
            // 200, the raw code for any other response (a 404 stores 404), or 4 if any IOException
            // occurs.
            setHttpStatus(2);
            mcon.setConnectTimeout(5000); // 5s
 
            int code = mcon.getResponseCode();
 
            if (code == HttpURLConnection.HTTP_OK)
            {
                setHttpStatus(3);
            }
            else
            {
                setHttpStatus(code);
            }
        }
        catch (IOException e)
        {
            setHttpStatus(4);
        }
        finally
        {
            if (mcon != null)
            {
                mcon.disconnect();
            }
        }
    }
 
    @Override
    protected void onPreExecute()
    {
        
    }
 
    @Override
    protected Integer doInBackground(Void... params)
    {
        testHttpUrl();
        return null;
    }
 
    @Override
    protected void onPostExecute(Integer result)
    {

    }
}
