package com.frame.interfaces;

import org.xutils.common.Callback;

import java.io.File;

/**
 * 文件下载回调
 */
public interface IDownloadCallback extends Callback.ProgressCallback<File> {
}
