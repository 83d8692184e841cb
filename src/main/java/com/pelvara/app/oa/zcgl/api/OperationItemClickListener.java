package com.pelvara.app.oa.zcgl.api;

import com.pelvara.app.oa.zcgl.model.MaterialEntity;

//物品列表点击监听
public interface OperationItemClickListener {
    /**
     * 不同的operationType，返回不同的data对象
     * @param position 位置
     * @param operationType 动作类型
     * @param data 点击某行返回的数据
     */
    void onOperationItemClick(int position, int operationType, MaterialEntity data);
}
