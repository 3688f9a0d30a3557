/*
 * Wraps one Apache Commons FTPClient to upload, download and delete files, and reports each stage
 * to a caller-supplied listener as one of the string constants. The constructor takes host and
 * port from the GM config. Each public transfer method opens a connection with openConnect and, on
 * its normal path, closes it with closeConnect, so the shared client carries one session per
 * operation. Upload connection failures are both reported and thrown, while download and delete
 * connection failures are only reported before the method returns. A download resumes by appending
 * to a shorter existing local file and restarting the server transfer at that file's length.
 */
package com.quadanor.sdk;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.json.JSONObject;

public class FTP {

    /**
     * These defaults hold unless the constructor reads a GMFTP config, which can replace only host
     * and port, never user name or password.
     */
    private String HostName = "203.0.113.10";  //  IP数字 
    private int Port = 21;  //   Ftp端口  
    private String UserName = "FTP_USERNAME_PLACEHOLDER"; // 帐号
    private String Password = "FTP_PASSWORD_PLACEHOLDER"; //  密码 

    /**
     * Created once in the constructor and reused for every connection; closeConnect disconnects it
     * but keeps the same instance.
     */
    private FTPClient ftpClient;

    /**
     * A non-blank GMFTP config overrides host and port; a missing host gives an empty host, a
     * missing port keeps 21, and a parse error leaves the defaults.
     */
    public FTP() {
        try {
            String ftpConfig = GMApp.getGMConfig().getGMFTP();
            // A null, empty or whitespace-only config keeps every default.
            if (ftpConfig != null && !ftpConfig.equals("") && ftpConfig.trim().length() > 0) {
                JSONObject json = new JSONObject(ftpConfig);
                this.HostName = json.optString("HostName");
                this.Port = json.optInt("Port", this.Port);
            }
        } catch (Exception e) {
            // Any failure here, including config that is not valid JSON, is only logged, and
            // construction goes on to create the client.
            Log.e("FTP", e.getMessage());
        }

        ftpClient = new FTPClient();
    }

    // 传输状态

    public static final String FTP_CONNECT_SUCCESSS = "ftp连接成功";
    /**
     * Passed to the listeners as currentStep, so a listener tells the stages apart by comparing
     * with these constants.
     */
    public static final String FTP_CONNECT_FAIL = "ftp连接失败";
    public static final String FTP_DISCONNECT_SUCCESS = "ftp断开连接";
    public static final String FTP_FILE_NOTEXISTS = "ftp上文件不存在";
    public static final String FTP_UPLOAD_SUCCESS = "ftp文件上传成功";
    public static final String FTP_UPLOAD_FAIL = "ftp文件上传失败";
    public static final String FTP_UPLOAD_LOADING = "ftp文件正在上传";
    public static final String FTP_DOWN_LOADING = "ftp文件正在下载";
    public static final String FTP_DOWN_SUCCESS = "ftp文件下载成功";
    public static final String FTP_DOWN_FAIL = "ftp文件下载失败";
    public static final String FTP_DELETEFILE_SUCCESS = "ftp文件删除成功";
    public static final String FTP_DELETEFILE_FAIL = "ftp文件删除失败";


    /**
     * 上传FTP文件
     *
     * @param singleFile   上传的文件
     * @param remotePath   上传远程目录
     * @param NewFileName  上传文件名 可随意指定
     * @param listener(监听器)
     */
    public void uploadSingleFile(File singleFile, String remotePath, String NewFileName, UploadProgressListener listener) throws IOException {
        // If connecting fails the listener hears FTP_CONNECT_FAIL and the IOException is thrown on.
        uploadBeforeOperate(remotePath, listener);
        boolean flag;
        // storeFile writes into the working directory that uploadBeforeOperate selected, under
        // NewFileName rather than the local file's name.
        flag = uploadingSingle(singleFile, NewFileName, listener);
        if (flag) {
            // Every upload report passes 0 as progress; only the step string and the file vary.
            listener.onUploadProgress(FTP_UPLOAD_SUCCESS, 0, singleFile);
        } else {
            listener.onUploadProgress(FTP_UPLOAD_FAIL, 0, singleFile);
        }
        // Reached only when no IOException escaped the upload; it logs out, disconnects and then
        // reports FTP_DISCONNECT_SUCCESS.
        uploadAfterOperate(listener);
    }

    /**
     * @param fileList     上传的文件
     * @param remotePath   上传远程目录
     * @param NewFileName  上传文件名 可随意指定
     * @param listener(监听器)
     * @throws IOException
     */
    public void uploadMultiFile(LinkedList<File> fileList, String remotePath, String NewFileName, UploadProgressListener listener) throws IOException {
        // One connection and one remote directory serve the whole list.
        uploadBeforeOperate(remotePath, listener);
        boolean flag;
        // Each file is stored under its own name, so one upload does not replace another.
        for (File singleFile : fileList) {
            flag = uploadingSingle(singleFile, singleFile.getName(), listener);
            // A failed file is reported and the loop moves on to the next; only an IOException
            // stops the batch.
            if (flag) {
                listener.onUploadProgress(FTP_UPLOAD_SUCCESS, 0, singleFile);
            } else {
                listener.onUploadProgress(FTP_UPLOAD_FAIL, 0, singleFile);
            }
        }
        uploadAfterOperate(listener);
    }

    /**
     * Returns storeFile's result; the stream is closed whether or not storeFile throws.
     */
    private boolean uploadingSingle(File localFile, String NewFileName, UploadProgressListener listener) throws IOException {
        // Opened before the try, so a missing local file throws FileNotFoundException before any
        // transfer, with no stream left to close.
        InputStream inputStream = new FileInputStream(localFile);
        try {
            return ftpClient.storeFile(NewFileName, inputStream);
        } finally {
            inputStream.close();
        }
    }

    private void uploadBeforeOperate(String remotePath, UploadProgressListener listener) throws IOException {
        try {
            openConnect();
            listener.onUploadProgress(FTP_CONNECT_SUCCESSS, 0, null);
        } catch (IOException e1) {
            e1.printStackTrace();
            listener.onUploadProgress(FTP_CONNECT_FAIL, 0, null);
            throw e1;
        }
        // These settings apply to the fresh connection from openConnect, which is why they come
        // after it.
        ftpClient.setFileTransferMode(FTPClient.STREAM_TRANSFER_MODE);
        //创建服务器远程目录结构，创建失败表示已经存在
        ftpClient.makeDirectory(remotePath);
        //转移到FTP服务器目录至指定的目录下
        ftpClient.changeWorkingDirectory(remotePath);
    }


    /**
     * Logs out and disconnects, then reports FTP_DISCONNECT_SUCCESS; an IOException from
     * closeConnect skips that report.
     */
    private void uploadAfterOperate(UploadProgressListener listener) throws IOException {
        //上传完成之后关闭连接
        closeConnect();
        listener.onUploadProgress(FTP_DISCONNECT_SUCCESS, 0, null);
    }

    public interface UploadProgressListener {

        /**
         * Every upload call passes 0 for uploadProgress; file is null for the connect and
         * disconnect steps.
         */
        void onUploadProgress(String currentStep, long uploadProgress, File file);

    }

    /**
     * 从FTP服务器上下载文件,支持断点续传，下载百分比汇报
     *
     * @param serverPath 远程目录
     * @param localPath  本地存储目录
     * @param fileName   下载之后的文件名称
     * @param listener   监听器
     * @throws Exception
     */
    public void downloadSingleFile(String serverPath, String localPath, String fileName,
                                   DownLoadProgressListener listener) throws Exception {
        try {
            openConnect();
            listener.onDownLoadProgress(FTP_CONNECT_SUCCESSS, 0, null);
        } catch (IOException e1) {
            e1.printStackTrace();
            listener.onDownLoadProgress(FTP_CONNECT_FAIL, 0, null);
            return;
        }

        // Listing the file's own path yields its entry, and files[0] later supplies the size; an
        // empty array counts as not found and ends the call after disconnecting.
        FTPFile[] files = ftpClient.listFiles(serverPath);
        if (files.length == 0) {
            listener.onDownLoadProgress(FTP_FILE_NOTEXISTS, 0, null);
            closeConnect();
            return;
        }

        File localDir = new File(localPath);
        if (!localDir.exists()) {
            localDir.mkdirs();
        }

        // Plain concatenation, so localPath needs a trailing separator; for example, "/sdcard/dl/"
        // plus "a.zip" gives "/sdcard/dl/a.zip".
        localPath = localPath + fileName;
        // 接着寻找本地文件
        long serverSize = files[0].getSize(); // 获取远程文件的长度
        File localFile = new File(localPath);
        long localSize = 0;
        if (localFile.exists()) {

            localSize = localFile.length(); // 如果本地文件存在，获取本地文件的长度
            // A local file as long as the server copy or longer is deleted and the download
            // restarts at byte 0; a shorter one is resumed from its length.
            if (localSize >= serverSize) {

                localFile.delete();
                // 本地文件已删除，从头重新下载
                localSize = 0;
            }
        }


        // 进度
        long step = serverSize / 100;
        // step is one percent of the server size in bytes; a file under 100 bytes gives step 0,
        // and then no progress is reported at all.
        long percent = 0;
        long currentSize = 0;
        // 好了，正式开始下载了

        // 获得读取流
        OutputStream out = new FileOutputStream(localFile, true);
        InputStream input = null;
        // A failed retrieval or read closes the file and the connection before the error goes on.
        try {
            // The restart offset must be set before retrieveFileStream, so that the server sends
            // only the bytes after localSize, which the append-mode stream adds to the end of the
            // local file.
            ftpClient.setRestartOffset(localSize);
            input = ftpClient.retrieveFileStream(serverPath);
            // A refused retrieval gives no stream: the download fails and the connection is closed.
            if (input == null) {
                listener.onDownLoadProgress(FTP_DOWN_FAIL, 0, null);
                closeConnect();
                return;
            }

            byte[] b = new byte[1024];
            int length = 0;
            while ((length = input.read(b)) != -1) {
                out.write(b, 0, length);
                currentSize = currentSize + length;

                // percent is the number of whole steps read so far, and a report goes out only
                // when it changes and lands on a multiple of 5. For example, with serverSize 20000
                // the step is 200, and full 1024-byte reads give 5, 10, 15, each reported.
                if (step > 0 && currentSize / step != percent) {
                    percent = currentSize / step;
                    if (percent % 5 == 0) { // 每5＋%显示一次


                        listener.onDownLoadProgress(FTP_DOWN_LOADING, percent, null);

                    }
                }
            }
            out.flush();
        } catch (IOException e) {
            // On this path the client disconnects without logging out, and the error is rethrown
            // after the finally block closes both streams.
            ftpClient.disconnect();
            throw e;
        } finally {
            out.close();
            if (input != null) {
                input.close();
            }
        }
        // completePendingCommand reads the server's final reply to the retrieval, which the client
        // needs before it can send further commands; its result alone decides between success and
        // failure.
        if (ftpClient.completePendingCommand()) {
            listener.onDownLoadProgress(FTP_DOWN_SUCCESS, 0, new File(localPath));
        } else {
            listener.onDownLoadProgress(FTP_DOWN_FAIL, 0, null);
        }
        closeConnect();
        listener.onDownLoadProgress(FTP_DISCONNECT_SUCCESS, 0, null);


    }

    // 下载状态
    public interface DownLoadProgressListener {

        /**
         * downProcess carries a percent only with FTP_DOWN_LOADING and is 0 otherwise; file is set
         * only with FTP_DOWN_SUCCESS.
         */
        void onDownLoadProgress(String currentStep, long downProcess, File file);
    }

    /**
     * 删除FTP服务器上的文件
     *
     * @param serverPath 文件路径
     * @param listener   监听器
     */
    public void deleteSingleFile(String serverPath, DeleteFileProgressListener listener) throws Exception {

        try {
            openConnect();
            listener.onDeleteProgress(FTP_CONNECT_SUCCESSS);
        } catch (IOException e1) {
            e1.printStackTrace();
            listener.onDeleteProgress(FTP_CONNECT_FAIL);
            return;
        }
        FTPFile[] files = ftpClient.listFiles(serverPath);
        // When nothing is found the connection is closed but no FTP_DISCONNECT_SUCCESS is
        // reported, unlike the branch that attempts the delete.
        if (files.length == 0) {
            listener.onDeleteProgress(FTP_FILE_NOTEXISTS);
            closeConnect();
        } else {
            if (ftpClient.deleteFile(serverPath)) {
                listener.onDeleteProgress(FTP_DELETEFILE_SUCCESS);
            } else {
                listener.onDeleteProgress(FTP_DELETEFILE_FAIL);
            }
            closeConnect();
            listener.onDeleteProgress(FTP_DISCONNECT_SUCCESS);
        }
    }


    // 删除状态
    public interface DeleteFileProgressListener {
        void onDeleteProgress(String currentStep);
    }


    /**
     * 打开FTP服务连接
     *
     * @throws IOException
     */
    public void openConnect() throws IOException {
        // 中文转码 
        ftpClient.setControlEncoding("UTF-8");//解决上传文件时文件名乱码
        int reply; // 服务器响应值  // 连接FTP服务器 
        // Connect and login failures disconnect, log and throw, so callers report FTP_CONNECT_FAIL.
        ftpClient.connect(HostName, Port);
        // A greeting reply that is not 2xx means the server refused the connection.
        reply = ftpClient.getReplyCode();
        if (!FTPReply.isPositiveCompletion(reply)) { // 断开
            ftpClient.disconnect();
            Log.e("FTP", "Login connect fail:" + reply);
            throw new IOException("Login connect fail:" + reply);
        }else{
            // 登录FTP服务器  
            ftpClient.login(UserName, Password);
            // 看返回的值是不是2xx，如果是，表示登陆成功 
            reply = ftpClient.getReplyCode();
	        if (!FTPReply.isPositiveCompletion(reply))
	        {
	            // 断开
	            ftpClient.disconnect();
	            Log.e("FTP", "Login FTP失败，响应代码：" + reply);
	            throw new IOException("Login FTP失败，响应代码：" + reply);
	        }
            else
            {
                // 读取文件配置
                FTPClientConfig conf = new FTPClientConfig(ftpClient.getSystemType().split(" ")[0]);
                // The config above is keyed by the first word of the SYST reply, e.g. "UNIX Type:
                // L8" gives "UNIX". It is then given the zh language code and applied to the
                // client before any listing is parsed.
                conf.setServerLanguageCode("zh");
                ftpClient.configure(conf);
                // 设置被动模式  
                ftpClient.enterLocalPassiveMode();
                // 设置以二进制方式传输  
                ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            } }     
    }
    


    /**
     * 关闭FTP服务连接
     *
     * @throws IOException
     */

    public void closeConnect() throws IOException {
        // Logs out before disconnecting; either call can throw IOException, which goes on to the
        // caller.
        if (ftpClient != null) {
            //登出FTP服务器
            ftpClient.logout();
            ftpClient.disconnect();
        }
    }


}
