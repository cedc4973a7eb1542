package lib.update.model;

import java.io.Serializable;

/**
 * 文件类型：更新信息
 */
public class UpdateInfo {

    public static class VersionBean implements Serializable {
        public String apkName; // APK文件名，不含扩展名
        public String downloadUrl; // 下载地址
    }
}
