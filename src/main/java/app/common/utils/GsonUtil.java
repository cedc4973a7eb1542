package app.common.utils;

import com.google.gson.Gson;

/**
 * 文件类型：工具类
 * 主要功能描述：JSON解析
 */
public class GsonUtil {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
