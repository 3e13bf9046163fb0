/*
 * Runs a rich-text editing screen with a title field, a header image and a RichEditText body. HTML
 * passed in the "html_content" extra is turned into spans and loaded into the editor. The
 * FontStylePanel's callbacks are forwarded to the editor, and styles reported back are pushed into
 * the panel. Taps on the header area or the image button go through getPermission, whose picker
 * result is shown in ivRichTitle and compressed with Luban. The panel's insertImg path opens the
 * system picker instead, and onActivityResult matches each request code to either the header image
 * or an inline image in the editor.
 */
package com.lanlator.restaurant.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.base.ExceptionHandler;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.richfile.bean.FontStyle;
import com.lanlator.restaurant.richfile.handle.CustomHtml;
import com.lanlator.restaurant.richfile.handle.RichEditImageGetter;
import com.lanlator.restaurant.richfile.view.FontStylePanel;
import com.lanlator.restaurant.richfile.view.RichEditText;
import com.lanlator.restaurant.ui.view.RatioImageView;
import com.lanlator.restaurant.util.ImagePickerHelper;
import com.lanlator.restaurant.util.TargetSDKUtil;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.vbes.util.CropImage;
import com.vbes.util.UriUtils;
import com.vbes.util.VbeUtil;

import java.io.File;
import java.util.List;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 富文本编辑页面
 */
public class RichActivity extends BaseActivity implements FontStylePanel.OnFontPanelListener, RichEditText.OnSelectChangeListener {
    private TextView tvRichBack, tvRichTitle, tvRichUp, tvDraftBox;
    private EditText edtRichTitle;
    private RatioImageView ivRichTitle;
    private RelativeLayout rlHeadRich;
    private RichEditText richEditText;
    private FontStylePanel fontStylePanel;
    private LinearLayout llBottom;
    private RelativeLayout rlAa, rlImg;
    private RelativeLayout rlRichHead;
    /**
     * Request codes checked in onActivityResult: 1001 returns a "select_result" list for the
     * header image, 1002 one for an inline image in the body.
     */
    private static final int REQUEST_CODE_CHOOSE = 1001;
    private static final int REQUEST_CODE_CONTENT = 1002;
    /**
     * Request code for the runtime storage permission prompt shown by insertImg and insertImg33.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = TargetSDKUtil.Permissions(TargetSDKUtil.READ_EXTERNAL_STORAGE, TargetSDKUtil.WRITE_EXTERNAL_STORAGE);
    private VbeApi api;

    /**
     * True while the font panel is shown; each tap on rlAa flips it, so taps alternate between
     * showing and hiding the panel.
     */
    boolean isShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rich);
        Window window = getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect; the
        // light-status-bar flag then draws dark icons on the light bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color._FAFAFA));
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        initView();
        api = new VbeApi();
        fontStylePanel.setOnFontPanelListener(this);
        richEditText.setOnSelectChangeListener(this);
        initRichTextCon();
        initClick();
        instance = ImagePickerHelper.getInstance();
        instance.setSinglePhotoPickerLauncher(this);
    }

    /**
     * Fills every view field; the rest of the class reads these fields and relies on this having
     * run first.
     */
    private void initView() {
        rlRichHead = findViewById(R.id.rl_rich_head);
        //返回
        tvRichBack = findViewById(R.id.tv_rich_back);
        //标题
        tvRichTitle = findViewById(R.id.tv_rich_title);
        //发布
        tvRichUp = findViewById(R.id.tv_rich_up);
        //草稿箱
        tvDraftBox = findViewById(R.id.tv_draft_box);
        //编辑标题的控件
        edtRichTitle = findViewById(R.id.edt_rich_title);
        rlHeadRich = findViewById(R.id.rl_head_rich);
        ivRichTitle = findViewById(R.id.iv_rich_title);
        richEditText = findViewById(R.id.richEditText);
        fontStylePanel = findViewById(R.id.fontStylePanel);
        llBottom = findViewById(R.id.ll_bottom);
        rlAa = findViewById(R.id.rl_aa);
        rlImg = findViewById(R.id.rl_img);
    }

    private void initClick() {
        //显示或者隐藏文字修饰板块
        rlAa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShow) {
                    isShow = false;
                    fontStylePanel.setVisibility(View.GONE);
                } else {
                    isShow = true;
                    fontStylePanel.setVisibility(View.VISIBLE);
                }
            }
        });

        //插入头图
        rlHeadRich.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button and rlImg below both lead into the same permission and header-image
                // flow in getPermission.
                getPermission(0);
            }
        });

        //插入图片
        rlImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPermission(1);
            }
        });
    }

    //解析传入的html字符串
    private void initRichTextCon() {
        // A missing or empty extra leaves the editor empty, because TextUtils.isEmpty treats null
        // as empty.
        final String content = getIntent().getStringExtra("html_content");
        if (!TextUtils.isEmpty(content)) {
            Log.d("richText", "html转span:" + content);
            // Flags 0 and a null tag handler are passed; image sources in the HTML are handed to
            // RichEditImageGetter, which is given the editor.
            Spanned spanned = CustomHtml.fromHtml(content, 0, new RichEditImageGetter(this, richEditText), null);
            //把处理好的文本，填补到输入框里面
            richEditText.setText(spanned);
        }
    }

    /**
     * Each panel setter below hands its value straight to the editor, which does the span work.
     */
    @Override
    public void setBold(boolean isBold) {
        //设置加粗
        richEditText.setBold(isBold);
    }

    @Override
    public void setItalic(boolean isItalic) {
        //设置斜体
        richEditText.setItalic(isItalic);
    }

    @Override
    public void setUnderline(boolean isUnderline) {
        //设置下划线
        richEditText.setUnderline(isUnderline);
    }

    @Override
    public void setStreak(boolean isStreak) {
        //设置删除线
        richEditText.setStreak(isStreak);
    }

    @Override
    public void insertImg() {
        // Android 13 and up is routed to insertImg33, which runs the same storage check. In either
        // case a missing permission brings up the system prompt; otherwise the picker opens at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            insertImg33();
            return;
        }
        if (!VbeUtil.checkSelfPermission(this, PERMISSIONS_STORAGE)) {
            //缺少权限，重新申请动态权限
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        } else {
            //调用系统相册
            pickPicture();
        }
    }

    /**
     * Image picker helper obtained in onCreate; getPermission calls chooseImage on it.
     */
    ImagePickerHelper instance;

    /**
     * 兼容android 13版本
     */
    public void insertImg33() {

        if (!VbeUtil.checkSelfPermission(this, PERMISSIONS_STORAGE)) {
            //缺少权限，重新申请动态权限
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        } else {
            pickPicture();
        }
    }

    /**
     * Opens any app that returns an image. Request code 0 is matched by the last branch of
     * onActivityResult, which inserts the image inline.
     */
    private void pickPicture() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 0);
    }

    @Override
    public void setFontSize(int fontSize) {
        //设置字号
        richEditText.setFontSize(fontSize);
    }

    @Override
    public void setFontColor(int fontColor) {
        //设置字体颜色
        richEditText.setFontColor(fontColor);
    }

    /**
     * Pushes a style reported to this listener back into the panel so that its controls reflect
     * it.
     */
    @Override
    public void onFontStyleChang(FontStyle fontStyle) {
        //初始化最新的富文本样式
        fontStylePanel.initFontStyle(fontStyle);
    }

    /**
     * Selection changes are not acted on here.
     */
    @Override
    public void onSelect(int selectStart, int selectEnd) {
    }

    /**
     * 动态申请相机和存储权限，获得后选择图片作为头图
     */
    private void getPermission(int type) {
        // Asks for write storage, read storage and camera together. onGranted fires with all set
        // to false when only some were granted, and that case shows a toast instead of the picker.
        XXPermissions.with(this)
                .permission(TargetSDKUtil.Permissions(TargetSDKUtil.WRITE_EXTERNAL_STORAGE,
                        TargetSDKUtil.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            instance.chooseImage(RichActivity.this, new ImagePickerHelper.ImagePickerCallback() {
                                @Override
                                public void onImagesSelected(List<Uri> uriList) {
                                    // Only the first chosen image is used, and an empty list does
                                    // nothing. Glide shows the URI directly, but compression needs
                                    // a file path, so the URI is resolved first.
                                    if (uriList.size() > 0) {
                                        Uri uri = uriList.get(0);
                                        Glide.with(RichActivity.this)
                                                .load(uri)
                                                .into(ivRichTitle);
                                        String path = UriUtils.getFileRealPath(RichActivity.this, uri);
                                        yasuoPhoto(path);
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(RichActivity.this, "Some permissions were not granted properly", Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // never is true when the user chose not to be asked again, so only the
                        // system settings page can grant the permission.
                        if (never) {
                            Toast.makeText(RichActivity.this, "Permanently denied permission,please grant camera and storage permissions", Toast.LENGTH_SHORT).show();
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(RichActivity.this, permissions);
                        } else {
                            Toast.makeText(RichActivity.this, "Failed to get camera and storage permission", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code has its own independent check; the codes 1001, 203, 1002 and 0 are
        // distinct, so at most one block matches a given result.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            List<String> result = data.getStringArrayListExtra("select_result");
            if (result.size() > 0) {
                String s = result.get(0);
                Glide.with(this)
                        .load(s)
                        .into(ivRichTitle);
            }
        }
        //裁剪结果
        if (requestCode == 203) {
            // The result is read before the resultCode check so that both the success branch and
            // the 204 error branch can use it.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                Glide.with(this).load(resultUri.toString()).into(ivRichTitle);
                richEditText.clearFocus();
                rlHeadRich.requestFocus();
                UriUtils.getFileRealPath(this, resultUri);
            } else if (resultCode == 204) {
                Exception error = result.getError();
                ExceptionHandler.log("Add:onActivityResult", error);
            }
        }
        // Paths returned for this code go into the editor body, not the header.
        if (requestCode == REQUEST_CODE_CONTENT && resultCode == RESULT_OK) {
            List<String> result = data.getStringArrayListExtra("select_result");
            if (result.size() > 0) {
                String path = result.get(0);
                richEditText.setImg(path);
            }
        }
        // An image picked through pickPicture comes back as a content URI with request code 0.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            richEditText.setImg(UriUtils.getFileRealPath(this, data.getData()));
        }
    }

    /**
     * Builds the Luban output folder inside the app's external files Documents directory, for
     * example <files>/Documents/LanlaTor/rmp/. mkdirs also creates missing parents; its false
     * result on an existing folder is ignored.
     */
    private String getPath() {
        //压缩图片的存放目录
        String path = this.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/" + "LanlaTor" + "/rmp/";
        File file = new File(path);
        file.mkdirs();
        return path;
    }

    /**
     * Compresses the header image asynchronously once launched. The callbacks only log, so the
     * compressed file written under getPath is not read back here.
     */
    private void yasuoPhoto(String path) {
        Luban.with(this)
                .load(path)
                .ignoreBy(100)
                .setTargetDir(getPath())
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Returns false for empty paths and for GIFs in any letter case, such as
                        // photo.GIF, so those files are skipped.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        Log.w("Luban", "压缩成功后调用，返回压缩后的图片文件");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.w("Luban", "当压缩过程出现问题时调用");

                    }

                }).launch();    //启动压缩
    }
}
