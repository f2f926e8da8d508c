package cn.meldetro.uploadSdk;

/** Answer to MkxServer.auth. */
public interface MkxBackAuth {
}
