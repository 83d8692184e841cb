package com.pelvara.design.widget.AttachmentView;

// SHELL
public class NineGridView extends android.view.ViewGroup {
    public NineGridView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
    protected void onLayout(boolean c, int l, int t, int r, int b) {}
    public interface ImageItemClickListener {}
}
