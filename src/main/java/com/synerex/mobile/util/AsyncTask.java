package com.synerex.mobile.util;

/** 异步任务基类 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
