package cn.meldetro.uploadSdk;

/** Listener for the card photos MkxServer uploads. */
public interface MkxBackUpload {
}
