package com.pelvara.app.oa.approval.view.cascade;

import java.util.List;
import java.util.Map;

/**
 * 联动对话框的数据来源
 */
public interface ICascadeFetcher {

    /**
     * 取某一级的数据
     * @param element 点击的上一级元素, 第一级为null
     * @param position 点击元素的索引, 第一级为-1
     * @param level 要取的层级
     */
    void fetchElement(CascadeData element, int position, int level, ICascadeFetcherCallback fetcherCallback);

    /**
     * 取已选中值所经过的每一级数据
     */
    void fetchSelected(CascadeData selected, ICascadeFetchSelectedCallback fetchSelectedCallback);

    interface ICascadeFetcherCallback {
        /**
         * position 和 level 与请求时相同才会显示, items为空表示已到末级
         */
        void onFetched(List<CascadeData> items, int position, int level, String title);
    }

    interface ICascadeFetchSelectedCallback {
        /**
         * 以级联key或上一级元素的id为key的各级数据
         */
        void onFetchedSelected(Map<String, List<CascadeData>> map);
    }
}
