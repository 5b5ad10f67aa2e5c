/*
 * Uploads a file through one shared UploadManager that is configured once. Each upload is named
 * from the current millisecond time plus .jpg, and the SDK's completion key, ResponseInfo and JSON
 * response are passed unchanged to the caller's UploadCallback.
 */
package com.solsano.mlyx.util;

import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.Date;

import org.json.JSONObject;

public class QiniuUploader {
    
    /**
     * The instance is created eagerly at class load, so getInstance never returns null and every
     * caller shares the same UploadManager.
     */
    private static QiniuUploader instance = new QiniuUploader();
    
    private UploadManager uploadManager;
    
    public static QiniuUploader getInstance() {
        return instance;
    }
    
    private QiniuUploader() {
        if (uploadManager == null) {
            uploadManager = createUploadManager();
        }
    }
    
    private UploadManager createUploadManager() {
        // Sizes are in bytes: 256 KB chunks and a 512 KB put threshold.
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024)
                .putThreshhold(512 * 1024)
                .connectTimeout(10)
                .responseTimeout(60)
                .zone(Zone.zone0)
                .build();
        return new UploadManager(config);
    }
    
    public void upload(File file, String token, final UploadCallback callback) {
        UpCompletionHandler handler = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                callback.onComplete(key, info, response);
            }
        };
        // The final null means no extra upload options are passed. The key comes from
        // generateFileName, not from the file's own name.
        uploadManager.put(file, generateFileName(), token, handler, null);
    }
    
    private String generateFileName() {
        // Two uploads started in the same millisecond get the same key, and every key ends in .jpg
        // whatever the file contains.
        return new Date().getTime() + ".jpg";
    }
    
    public interface UploadCallback {
        
        void onComplete(String key, ResponseInfo data, JSONObject response);
    }
}
