/*
 * Uploads one file in the background as a multipart HTTP POST and reports the outcome through a
 * status-bar notification. The constructor reads the file size and prepares the notification
 * manager. onPreExecute posts an uploading message. doInBackground sends the file to the URL given
 * as the first parameter and reduces the reply to "1" or "0", and onPostExecute posts success or
 * failure. Every message goes through showNotification under one id, so each replaces the one
 * before.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.widget.RemoteViews;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class HttpMultipartUploadPost extends AsyncTask<String, Integer, String>
{
    /**
     * Notification id shared by every notify call in this task, so the uploading, success and
     * failure messages occupy a single entry.
     */
    private int uploadFlag = 100;
    private Context activity;
    private File uploadFile;
    private Notification messageNotification;
    private NotificationManager messageNotificatioManager;
    private AppContext ctx;
    private Notification.Builder builder;
    
    public HttpMultipartUploadPost(Context activity, File uf)
    {
        super();
        builder = new Notification.Builder(activity);
            uploadFlag = 100;
            this.activity = activity;
            this.uploadFile = uf;
            // Read once here and used as the divisor for the percentage in the progress listener.
            this.totalSize = this.uploadFile.length();
            this.ctx = (AppContext) activity.getApplicationContext();
            messageNotificatioManager = (NotificationManager) this.ctx.getSystemService(this.ctx.NOTIFICATION_SERVICE);

            try
            {
                // Older platform levels lack Notification.Builder.build(), and the resulting
                // NoSuchMethodError falls back to an empty Notification.
                messageNotification = builder.build();
            }
            catch (NoSuchMethodError e)
            {
                messageNotification = new Notification();
            }
            messageNotification.contentView = new RemoteViews(ctx.getPackageName(), R.layout.notification);
            messageNotification.contentView.setProgressBar(R.id.pb, 100, 0, false);
        
    }
    
    long totalSize;
    
    @Override
    protected void onPreExecute()
    {
            showNotification(ctx, "正在上传文件:" + uploadFile.getName());
        
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected String doInBackground(String... params)
    {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        // 设置通信协议版本
        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        // StrictMode exists from API level 9, so the thread policy is only changed above that
        // level; permitAll lifts every thread-policy check on the current worker thread.
        if (android.os.Build.VERSION.SDK_INT > 9)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        
        HttpPost httppost = new HttpPost(params[0]);
        String responseMsg = null;
        try
        {
            // Browser-compatible mode, a null boundary argument and UTF-8 as the charset for the
            // parts.
            MyMultipartEntity mpEntity = new MyMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName(HTTP.UTF_8));
            
            mpEntity.setProgressListener(new MyMultipartEntity.ProgressListener()
            {
                
                @Override
                public void transferred(long num)
                {
                    // Percentage of bytes written so far, computed in long so the product cannot
                    // overflow an int: 512 of 2048 bytes gives 25.
                    int progress = (int) (100L * num / totalSize);
                    publishProgress(progress, (int)num);
                }
            });
            mpEntity.addPart("uploadFile", new FileBody(uploadFile));
            httppost.setEntity(mpEntity);
            HttpResponse response = httpclient.execute(httppost);
            
            String responseContent = EntityUtils.toString(response.getEntity());
            
            // The body must be a JSON object with a string field named result; any other reply
            // throws and ends in the catch below, with responseMsg still null.
            String result = new JSONObject(responseContent).getString("result");
            // Only an HTTP 200 with result "0" counts as success and maps to "1"; any other parsed
            // reply maps to "0".
            if (response.getStatusLine().getStatusCode() == 200 && result.equals("0"))
            {
                responseMsg = "1";
            }
            else
            {
                responseMsg = "0";
            }
        }
        catch (Exception ex)
        {
            // Any exception, whether from the network, the JSON or the file, leaves the return
            // value null, which onPostExecute treats as failure.
            System.out.println(ex);
        }
        return responseMsg;
    }
    
    @Override
    protected void onProgressUpdate(Integer... progress)
    {
    }
    
    @Override
    protected void onPostExecute(String result)
    {
        if("1".equals(result))
        {
            showNotification(ctx, "文件:" + uploadFile.getName() +  "上传成功");
        }
        else
        {
            showNotification(ctx, "文件:" + uploadFile.getName() + "上传失败");
        }
    }
    public void showNotification(Context context, String msgtrans)
    {  
        if(this.builder == null)
        {
            this.builder = new Notification.Builder(activity);
        }
        builder.setSmallIcon(R.drawable.icon);
        try
        {
            // A fresh notification is built for each message, with the app name as title and the
            // message as text; without build() a bare Notification carries only the ticker text
            // set below.
            messageNotification = builder.setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(msgtrans).build();
        }
        catch(NoSuchMethodError e)
        {
            messageNotification = new Notification();
        }
        // 通知
        messageNotification.tickerText = msgtrans;
        // Sound, vibration and lights are requested for every message.
        messageNotification.defaults |= Notification.DEFAULT_SOUND;
        messageNotification.defaults |= Notification.DEFAULT_VIBRATE;
        messageNotification.defaults |= Notification.DEFAULT_LIGHTS;
        messageNotification.flags |= Notification.FLAG_INSISTENT;
        messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        messageNotification.flags |= Notification.FLAG_NO_CLEAR;
        // A plain assignment, so the flags combined just above are replaced and only
        // FLAG_AUTO_CANCEL is set when the notification is posted.
        messageNotification.flags = Notification.FLAG_AUTO_CANCEL;
        // 发送通知
        messageNotificatioManager.notify(uploadFlag, messageNotification);  
    }
}
