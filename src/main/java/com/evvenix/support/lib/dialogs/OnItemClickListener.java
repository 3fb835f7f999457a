package com.evvenix.support.lib.dialogs;

/**
 * 列表对话框的回调：选中一项或取消。
 */
public interface OnItemClickListener {

    /**
     * 选中一项
     *
     * @param label    选中项的文字
     * @param position 选中项的位置
     */
    void onItemClick(String label, int position, int requestCode);

    /**
     * 点击取消按钮或关闭对话框
     */
    void onCancel(int requestCode);
}
