/*
 * Shows one shared post with two ratings that exclude each other, get (1) and no help (-1), where
 * 0 means neither, and sends the user's choice to the server. In normal mode the post comes from
 * the intent. In select mode the intent brings a list of companies, each with posts, and the left
 * and right arrows walk through all their posts as one flat sequence; when no list is passed, it
 * is fetched by customer name. Every post that is shown triggers a request for its current rating.
 * A rating tap picks targetStatus, plays a bounce that switches the button images near its peak,
 * and submits the value when the bounce ends, restoring the images if that fails.
 */
package com.pelvara.app.oa.crm.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.TourcApiController;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.SharedInfoModel;
import com.pelvara.app.oa.crm.model.SuccessExpCustomerModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.OnSingleClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SuccessExpCommentActivity extends RootActivity {
    /**
     * NORMAL_MODE shows a single post from SHARED_INFO_MODEL; SELECT_MODE browses the posts of
     * companyList.
     */
    public static final String MODE = "mode";
    public static final int NORMAL_MODE = 0;
    public static final int SELECT_MODE = 1;

    public static final String SUCCESS_EXP_COMPANY_LIST = "success_exp_company_list";
    public static final String CUSTOMER_MODEL = "customer_model";
    public static final String SHARED_INFO_MODEL = "shared_info_model";

    /**
     * Read only in onCreate, to choose how the post is obtained.
     */
    private int mode;
    /**
     * Rating loaded for the current post or confirmed by the server, one of 1, 0 or -1; the
     * buttons fall back to it when a submit fails.
     */
    private int currentStatus;
    /**
     * Rating that the running animation shows and submits; the click handler sets it just before
     * starting an animator.
     */
    private int targetStatus;
    /**
     * Position in the flat sequence of all companies' posts.
     */
    private int currentIndex = 0;
    private AnimatorSet getAnimator;
    private AnimatorSet noHelpAnimator;

    private CustomerModel customerModel;
    private SharedInfoModel sharedInfoModel;

    private List<SuccessExpCustomerModel> companyList;

    @BindView(R.id.btn_no_help)
    Button mBtnNoHelp;
    @BindView(R.id.btn_get)
    Button mBtnGet;
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_contact_name)
    TextView mTvContactName;
    @BindView(R.id.tv_time)
    TextView mTvTime;
    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.tv_company_name)
    TextView mTvCompanyName;
    @BindView(R.id.iv_left)
    View mIvLeft;
    @BindView(R.id.iv_right)
    View mIvRight;
    @BindView(R.id.tv_list_mode)
    View mTvListMode;

    /**
     * Asks the server for the rating of the current post only, and the first value of the reply
     * becomes currentStatus. An empty reply leaves currentStatus and the buttons as they were.
     */
    private void loadCurrentStatus(){
        showLoading();
        List<String> postTextIds = new ArrayList<>();
        postTextIds.add(sharedInfoModel.postTextId);
        TourcApiController.getLikedIds(this, postTextIds, new CrmApiCallback() {
            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(SuccessExpCommentActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... params) {
                dismissLoading();
                List<Integer> likeds = (List<Integer>)params[0];
                if(likeds.size()>=1){
                    currentStatus = likeds.get(0);
                    updateButtons(currentStatus);
                }
            }
        });
    }

    /**
     * Maps a flat index to a post by counting through each company's posts in order, and also
     * shows that company's name. Example: companies A with 2 posts and B with 3; for index 3, A's
     * posts count as 0 and 1 and B's first as 2, so B's second post is returned. A negative index,
     * or one at or past the total, shows a toast and returns null.
     */
    private SharedInfoModel findSharedInfo(int index){
        if(index<0){
            Toast.makeText(this, "已经是第一条啦", Toast.LENGTH_SHORT).show();
            return null;
        }

        int size = companyList.size();
        int curIndex = 0;
        for(int i = 0; i < size; i++){
            SuccessExpCustomerModel customer = companyList.get(i);
            int length = ArrayUtils.sizeOf(customer.sharedInfo);
            for(int j = 0; j < length; j++){
                if(curIndex == index){
                    mTvCompanyName.setText(customer.companyName);
                    return customer.sharedInfo.get(j);
                }
                curIndex++;
            }
        }

        Toast.makeText(this, "已经是最后一条啦", Toast.LENGTH_SHORT).show();
        return null;
    }

    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if(v.getId() == R.id.iv_back){
                finish();
            }else if(v.getId() == R.id.btn_get){
                // get toggles between 1 and 0, so tapping it when the rating is already 1 clears
                // the rating.
                if(currentStatus == 1){
                    targetStatus = 0;
                }else{
                    targetStatus = 1;
                }
                // The images change near the animation's peak and the value is submitted when it
                // ends; see createScaleAnimator.
                getAnimator.start();
            }else if(v.getId() == R.id.btn_no_help){
                // no help toggles between -1 and 0 in the same way.
                if(currentStatus == -1){
                    targetStatus = 0;
                }else{
                    targetStatus = -1;
                }
                noHelpAnimator.start();
            }else if(v.getId() == R.id.iv_left){
                // The step is undone when findSharedInfo returns null, so currentIndex stays on
                // the post being shown.
                currentIndex--;
                SharedInfoModel newSharedInfoModel = findSharedInfo(currentIndex);
                if(newSharedInfoModel != null){
                    sharedInfoModel = newSharedInfoModel;
                    showSharedInfo(sharedInfoModel);
                }else{
                    currentIndex++;
                }
            }else if(v.getId() == R.id.iv_right){
                currentIndex++;
                SharedInfoModel newSharedInfoModel = findSharedInfo(currentIndex);
                if(newSharedInfoModel != null){
                    sharedInfoModel = newSharedInfoModel;
                    showSharedInfo(sharedInfoModel);
                }else{
                    currentIndex--;
                }
            }else if(v.getId() == R.id.tv_list_mode){
                startActivity(TourcActivity.buildIntent(SuccessExpCommentActivity.this, customerModel, 2));
            }
        }
    };

    /**
     * Fetches recommended companies for the customer name. A non-empty reply replaces companyList,
     * and the post at currentIndex is then looked up and shown. An empty reply leaves the screen
     * without a post.
     */
    private void loadSharedInfoByName(String name){
        TourcApiController.getRecommendedCompanies(this, name, 1, new CrmApiCallback() {
            @Override
            public void onError(String error) {

            }

            @Override
            public void onResult(Object... params) {
                List<SuccessExpCustomerModel> customerModels = (List<SuccessExpCustomerModel>)params[0];
                if(ArrayUtils.isNotEmpty(customerModels)){
                    companyList = new ArrayList<>(customerModels);
                    sharedInfoModel = findSharedInfo(currentIndex);
                    showSharedInfo(sharedInfoModel);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_exp_comment);
        // Views must be bound before findSharedInfo below, which writes the company name label.
        ButterKnife.bind(this);

        mode = getIntent().getIntExtra(MODE, NORMAL_MODE);
        if(mode == SELECT_MODE){
            companyList = (List<SuccessExpCustomerModel>)getIntent().getSerializableExtra(SUCCESS_EXP_COMPANY_LIST);
            customerModel = (CustomerModel)getIntent().getSerializableExtra(CUSTOMER_MODEL);
            mIvLeft.setVisibility(View.VISIBLE);
            mIvRight.setVisibility(View.VISIBLE);
            mTvCompanyName.setVisibility(View.VISIBLE);
            mTvListMode.setVisibility(View.VISIBLE);
            // A passed list is used at once. Otherwise the list is fetched by name and shown
            // later, which leaves sharedInfoModel null for initView.
            if(ArrayUtils.isNotEmpty(companyList)){
                sharedInfoModel = findSharedInfo(currentIndex);
            }else if(customerModel != null && !TextUtils.isEmpty(customerModel.getName())){
                loadSharedInfoByName(customerModel.getName());
            }
        }else{
            sharedInfoModel = (SharedInfoModel)getIntent().getSerializableExtra(SHARED_INFO_MODEL);
        }

        // Runs in both modes; with a null sharedInfoModel it only wires the listeners and
        // animators.
        initView();
    }

    /**
     * Bounces both axes through 1, 1.5, 1, 0.8, 1 over 400 ms, and with linear timing these values
     * are 100 ms apart. The scaleX listener switches the images to targetStatus while scale
     * exceeds 1.4, that is from about 80 ms to 120 ms. It can fire several times, each setting the
     * same backgrounds. The end listener submits targetStatus.
     */
    private AnimatorSet createScaleAnimator(final View target){
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(target, "scaleX", 1f, 1.5f, 1f, 0.8f, 1f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(target, "scaleY", 1f, 1.5f, 1f, 0.8f, 1f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleXAnim).with(scaleYAnim);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(400);

        scaleXAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float)animation.getAnimatedValue();
                if(value > 1.4){
                    updateButtons(targetStatus);
                }
            }
        });

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                submitStatus(targetStatus);
            }
        });

        return animatorSet;
    }

    /**
     * Normal-mode launch intent for a single post.
     */
    public static Intent buildIntent(Context context, SharedInfoModel sharedInfoModel){
        Intent intent = new Intent(context, SuccessExpCommentActivity.class);
        intent.putExtra(SHARED_INFO_MODEL, sharedInfoModel);
        intent.putExtra(MODE, NORMAL_MODE);
        return intent;
    }

    private void showSharedInfo(SharedInfoModel result){
        if(result == null){
            return;
        }

        mTvTitle.setText(result.postType);
        mTvContactName.setText(result.personName);
        mTvTime.setText(result.postTime);

        // Html.fromHtml does not style by CSS class, so the post's redMark spans become font tags
        // with a fixed colour, which it does render.
        String content = result.postContent;
        content = content.replace("<span class=\"redMark\">", "<font color=\"#FF6450\">");
        content = content.replace("</span>", "</font>");
        mTvContent.setText(Html.fromHtml(content));
        // Each post that is shown fetches its own rating to set the buttons.
        loadCurrentStatus();
    }

    /**
     * Only success commits status to currentStatus. With no post, or on error, the buttons return
     * to currentStatus, undoing the images the animation already switched.
     */
    private void submitStatus(final int status){
        if(sharedInfoModel == null){
            updateButtons(currentStatus);
            return;
        }
        showLoading();
        TourcApiController.setLike(this, sharedInfoModel.postTextId, status, new CrmApiCallback() {
            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(SuccessExpCommentActivity.this, error, Toast.LENGTH_SHORT).show();
                updateButtons(currentStatus);
            }

            @Override
            public void onResult(Object... params) {
                dismissLoading();
                currentStatus = status;
                updateButtons(currentStatus);
            }
        });
    }

    /**
     * Maps a rating to the images of both buttons; any other value leaves them unchanged.
     */
    private void updateButtons(int status){
        switch (status){
            case 1:
                mBtnGet.setBackgroundResource(R.drawable.icon_get_press);
                mBtnNoHelp.setBackgroundResource(R.drawable.icon_no_help);
                break;
            case 0:
                mBtnGet.setBackgroundResource(R.drawable.icon_get);
                mBtnNoHelp.setBackgroundResource(R.drawable.icon_no_help);
                break;
            case -1:
                mBtnGet.setBackgroundResource(R.drawable.icon_get);
                mBtnNoHelp.setBackgroundResource(R.drawable.icon_no_help_press);
                break;
        }
    }

    private void initView(){
        mIvBack.setOnClickListener(clickListener);
        mBtnGet.setOnClickListener(clickListener);
        mBtnNoHelp.setOnClickListener(clickListener);
        mIvLeft.setOnClickListener(clickListener);
        mIvRight.setOnClickListener(clickListener);
        mTvListMode.setOnClickListener(clickListener);

        // Each button gets its own animator, created once and restarted on every tap.
        getAnimator = createScaleAnimator(mBtnGet);
        noHelpAnimator = createScaleAnimator(mBtnNoHelp);

        showSharedInfo(sharedInfoModel);
    }

    /**
     * Select-mode launch intent. The list is cast to Serializable, so the caller has to pass a
     * List type that implements it, such as ArrayList.
     */
    public static Intent buildIntent(Context context,List<SuccessExpCustomerModel> companyList, CustomerModel customerModel){
        Intent intent = new Intent(context, SuccessExpCommentActivity.class);
        Bundle data = new Bundle();
        data.putSerializable(SUCCESS_EXP_COMPANY_LIST, (Serializable)companyList);
        data.putSerializable(CUSTOMER_MODEL, customerModel);
        data.putInt(MODE, SELECT_MODE);

        intent.putExtras(data);
        return intent;
    }

    /**
     * Launch intent with a mode chosen by the caller and no company list, so in SELECT_MODE the
     * posts come from the fetch by customer name.
     */
    public static Intent buildIntent(Context context, CustomerModel customerModel, int mode){
        Intent intent = new Intent(context, SuccessExpCommentActivity.class);
        intent.putExtra(CUSTOMER_MODEL, customerModel);
        intent.putExtra(MODE, mode);
        return intent;
    }
}
