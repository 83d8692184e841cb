/*
 * Static entry points for the file picker. The launch methods all go through launchWithPath to
 * FileExplorerActivity.launch with an optional preset file list, root path and selection cap, and
 * getFileList reads the picked files back from the result Intent.
 */
package com.lanritor.fileexplorer;

import android.content.Context;
import android.content.Intent;

import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileExplorer
{

    public static class RequestCode
    {}

    public static class ResultCode
    {}

    public static class Mode
    {}

    /**
     * 获取到的List中的每个元素都是{@link CommonFileModel}类型
     */
    public static List<CommonFileModel> getFileList(Intent data)
    {
        // A missing extra, a value that is not a List, or elements of other types all give an
        // empty or shorter list, never null.
        Serializable fileList = data.getSerializableExtra("fileList");
        List<CommonFileModel> resultList = new ArrayList<>();
        if (fileList instanceof List)
        {
            for (Object resultObj : ((List) fileList))
            {
                if (resultObj instanceof CommonFileModel)
                {
                    resultList.add((CommonFileModel) resultObj);
                }
            }
        }
        return resultList;
    }

    public static void launchDefault(Context context)
    {
        // Passes no preset files, no root path and Integer.MAX_VALUE, so the selection cap is
        // never reached in practice.
        launchWithPath(context, null, null, Integer.MAX_VALUE);
    }

    public static void launchFileList(Context context, List<CommonFileModel> files, int maxSelect)
    {
        launchWithPath(context, files, null, maxSelect);
    }

    public static void launchWithPath(Context context, List<CommonFileModel> files, String rootPath, int maxSelect)
    {
        FileExplorerActivity.launch(context, files, rootPath, maxSelect, 1);
    }

}
