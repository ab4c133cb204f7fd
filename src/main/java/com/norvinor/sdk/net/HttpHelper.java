/*
 * Runs HTTP GET and form POST requests, image downloads and system-managed file downloads. The
 * get, post and bitmap methods each start a new thread running a FutureTask and return at once;
 * the outcome reaches the caller only through the listener, which is called on that worker thread.
 * The task's own return value is not read because the FutureTask is not kept. Text replies are
 * passed with the HTTP status to Success, and exceptions go to Error.
 */
package com.norvinor.sdk.net;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.norvinor.sdk.httplister.HttpBitmapLister;
import com.norvinor.sdk.httplister.HttpResultLister;
import com.norvinor.sdk.presenter.NormalUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 *
 * 网络请求类
 */
public class HttpHelper {

    /**
     * Holds the single instance that getInstance creates on its first call and returns afterwards.
     */
    public static HttpHelper instance;

    public static HttpHelper getInstance(){
        if(instance == null){
            instance = new HttpHelper();
        }
        return instance;
    }


    /**
     * get请求
     * @param url 请求路径
     * @param httpResultLister 返回字符串类型结果
     */
    public void get(final String url, final HttpResultLister httpResultLister) {
        // The Callable's string result stays inside the FutureTask; callers see the body only
        // through httpResultLister.
        FutureTask<String> futureTask = new FutureTask<String>(
            new Callable<String>() {
                public String request() throws IOException {
                    HttpURLConnection conn = null;
                    BufferedReader reader = null;
                    StringBuilder result = new StringBuilder();
                    try {
                        conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setRequestMethod("GET");
                        // 8000 ms to connect and 8000 ms between reads; going past either throws,
                        // and the exception is passed to Error.
                        conn.setConnectTimeout(8000);
                        conn.setReadTimeout(8000);
                        // Only a 200 body is read; any other status reaches Success with an empty
                        // string, so callers must check the code.
                        if (conn.getResponseCode() == 200) {
                            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            String line = "";
                            // readLine strips line breaks, so a body "a\nb" arrives as "ab"; the
                            // reader uses the platform default charset.
                            while ((line = reader.readLine()) != null) {
                                result.append(line);
                            }
                            System.out.println(result);
                        }
                        if (httpResultLister != null) {
                            // HttpURLConnection keeps the status from the first getResponseCode
                            // call, so asking again does not resend. An exception thrown inside
                            // Success is caught below and also reported through Error.
                            httpResultLister.Success(conn.getResponseCode(), result.toString());
                        }
                    } catch (Exception e) {
                        if (httpResultLister != null) {
                            httpResultLister.Error(e);
                        }
                        e.printStackTrace();
                    }finally {
                        // An IOException from close is thrown out of call and kept by the
                        // FutureTask, not reported to the listener.
                        if (reader != null){
                            reader.close();
                        }
                        if (conn != null){
                            conn.disconnect();
                        }
                    }

                    return result.toString();
                }

                @Override
                public String call() throws Exception {
                    return request();
                }
            }
        );
        // One new thread per request, with no pooling or cancellation.
        new Thread(futureTask).start();
    }


    /**
     * post请求
     * @param url 请求url
     * @param params 请求参数
     * @param httpResultLister 返回字符串类型结果
     */
    public void post(final String url, final Map<String, String> params, final HttpResultLister httpResultLister) {
        FutureTask<String> futureTask = new FutureTask<String>(
            new Callable<String>() {
                public String request() throws IOException {
                    HttpURLConnection urlConnection = null;
                    BufferedReader reader = null;
                    StringBuilder result = new StringBuilder();
                    try {
                        /* 建立与服务器的连接 */
                        urlConnection = (HttpURLConnection) new URL(url)
                                .openConnection();

                        /* 设置连接参数 */
                        urlConnection.setConnectTimeout(8000);
                        urlConnection.setReadTimeout(8000);
                        urlConnection.setRequestMethod("POST");
                        // setDoOutput(true) is what allows a request body to be written.
                        urlConnection.setDoOutput(true);
                        urlConnection.setDoInput(true);
                        /* 设置不使用缓存 */
                        urlConnection.setUseCaches(false);
                        urlConnection.setInstanceFollowRedirects(true);
                        urlConnection.setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded");

                        /* 连接服务器 */
                        urlConnection.connect();

                        /* 传递参数 */
                        DataOutputStream dataout = new DataOutputStream(
                                urlConnection.getOutputStream());

                        /* 参数字符串 */
                        StringBuilder postData = new StringBuilder();

                        // Builds key=value& pairs in the map's iteration order; values are
                        // URL-encoded as UTF-8, keys are written raw, and the trailing & is kept,
                        // e.g. {Action: "Edit Son"} gives "Action=Edit+Son&". Values
                        // NormalUtil.isEmpty reports as empty are skipped.
                        for (String key : params.keySet()) {
                            if (!NormalUtil.isEmpty(params.get(key))) {
                                postData.append(key).append("=")
                                        .append(URLEncoder.encode(params.get(key), "UTF-8"))
                                        .append("&");
                            }
                        }

                        /* 传递参数 */
                        dataout.writeBytes(postData.toString());

                        // Closing the output stream ends the body before the response status is
                        // requested.
                        dataout.flush();
                        dataout.close();

                        String line;
                        // Besides 200, a 500 reply's body is read from the error stream so the
                        // caller gets the server's error text; other statuses give an empty body.
                        if (urlConnection.getResponseCode() == 200) {
                            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                            while ((line = reader.readLine()) != null) {
                                result.append(line);
                            }
                            System.out.println(result);
                        } else if (urlConnection.getResponseCode() == 500){
                            reader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
                            while ((line = reader.readLine()) != null) {
                                result.append(line);
                            }
                            System.out.println(result);
                        }

                        if (httpResultLister != null) {
                            // As in get, the listener gets the status code on the worker thread.
                            httpResultLister.Success(urlConnection.getResponseCode(), result.toString());
                        }
                    } catch (Exception e) {
                        if (httpResultLister != null) {
                            httpResultLister.Error(e);
                        }
                        e.printStackTrace();
                    } finally {
                        if (reader != null){
                            reader.close();
                        }
                        if (urlConnection != null) {    /* 使用完关闭TCP连接，释放资源 */
                            urlConnection.disconnect();
                        }
                    }

                    return result.toString();
                }

                @Override
                public String call() throws Exception {
                    return request();
                }
            }
        );
        new Thread(futureTask).start();
    }



    /**
     * 下载图片
     * @param url 请求路径
     * @param httpBitmapLister 返回图片bitmap
     */
    public void downloadBitmap(final String url, final HttpBitmapLister httpBitmapLister) {
        FutureTask<Bitmap> futureTask = new FutureTask<Bitmap>(
            new Callable<Bitmap>() {
                public Bitmap request() {
                    Bitmap bitmap = null;
                    HttpURLConnection conn = null;
                    try {
                        // No connect or read timeout is set here, unlike get and post.
                        conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setDoInput(true);
                        conn.connect();
                        // An HTTP error status makes getInputStream throw an IOException, which is
                        // reported through Error.
                        InputStream is = conn.getInputStream();
                        // decodeStream returns null for data it cannot decode, and that null is
                        // passed to Success, so listeners must handle it.
                        bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        if (httpBitmapLister != null){
                            httpBitmapLister.Success(bitmap);
                        }
                    } catch (MalformedURLException e) {
                        // MalformedURLException is a subclass of IOException, so it has to be
                        // caught first; both branches report the same way.
                        e.printStackTrace();
                        if (httpBitmapLister != null){
                            httpBitmapLister.Error(e);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (httpBitmapLister != null){
                            httpBitmapLister.Error(e);
                        }
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }

                    return bitmap;
                }

                @Override
                public Bitmap call() throws Exception {
                    return request();
                }
            }
        );
        new Thread(futureTask).start();
    }


    /**
     * android系统下载服务下载
     * @param context 上下文
     * @param url 下载路径
     * @param fileName 文件名
     */
    public static void downloadFile(Context context, String url, String fileName){
        // Queues the download with the system DownloadManager and returns at once. The file goes
        // under the public Download directory with the given name, and progress is not tracked
        // here.
        DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));
        // Throws IllegalStateException if the public Download directory cannot be used or created.
        req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,fileName);
        //拿到系统服务，向系统服务发送下载请求
        DownloadManager dlmgr = (DownloadManager) context.
                getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns a download id, which is dropped here.
        dlmgr.enqueue(req);

        NormalUtil.showToast(context,"下载完成，请至处/storage/emulated/0/download/"+fileName+" 查看文件");
    }




}
