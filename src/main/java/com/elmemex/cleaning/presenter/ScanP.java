/*
 * Runs three kinds of file scan on RxJava io threads for whichever view is attached to the shared
 * instance. The scans cover recent files from fixed source folders, photos and videos from camera
 * and chat folders, and every file under a given list of folders. requestData picks the scan by
 * the view's runtime class and holds that view in a WeakReference. Results therefore go to the
 * view that was attached at call time, and nothing is delivered once it has been collected. Each
 * scan walks folders recursively and checks for disposal between files.
 */
package com.elmemex.cleaning.presenter;

import com.elmemex.base.baseclass.BasePresenter;
import com.elmemex.cleaning.bean.AllFileBean;
import com.elmemex.cleaning.bean.FileType;
import com.elmemex.cleaning.bean.ImageBean;
import com.elmemex.cleaning.file.FileContainer;
import com.elmemex.cleaning.ui.activity.LatelyActivity;
import com.elmemex.cleaning.ui.activity.PhotoAndVideoManagerActivity2;
import com.elmemex.cleaning.ui.fragment.QQAndWeFileFragment;
import com.elmemex.cleaning.utils.Constant;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;
import kotlin.Pair;

/**
 * 文件扫描，三个界面共用一个实例：最近文件（LatelyActivity）、相册和视频管理
 * （PhotoAndVideoManagerActivity2）、QQ 和微信文件（QQAndWeFileFragment）。
 * requestData 按调用时绑定的界面决定扫描什么，结果只回给那个界面。
 */
public class ScanP extends BasePresenter<Object> {
    /**
     * One instance serves all three screens; the view bound last through BasePresenter decides
     * what requestData scans.
     */
    public static final ScanP single = new ScanP();

    /** 最近文件只列出这么多天内修改过的 */
    private static final long LATELY_DAYS = 30;

    public static ScanP getSingle() {
        return single;
    }

    public Disposable requestData() {
        return requestData(null);
    }

    public Disposable requestData(List<String> path) {
        // mMvpView may be unset or cleared; either case falls through to an already disposed
        // Disposable, and no work is started.
        Object view = mMvpView == null ? null : mMvpView.get();
        if (view instanceof LatelyActivity) {
            return requestLately(new WeakReference<>((LatelyActivity) view));
        } else if (view instanceof PhotoAndVideoManagerActivity2) {
            return requestPhotoAndVideo(new WeakReference<>((PhotoAndVideoManagerActivity2) view));
        } else if (view instanceof QQAndWeFileFragment) {
            return requestFiles(new WeakReference<>((QQAndWeFileFragment) view), path);
        }
        return Disposables.disposed();
    }

    /** 最近文件的一项 */
    private static class LatelyItem {
        /**
         * Holds yyyyMMdd read as an int, so a later day is a larger number.
         */
        int day;
        FileType fileType;
        Object file;
        long lastModified;
    }

    /**
     * 相册、截图、QQ、微信、下载目录里最近修改的文件，按天（yyyyMMdd）和类别在主线程交给界面
     */
    private Disposable requestLately(WeakReference<LatelyActivity> viewRef) {
        return Observable.create((ObservableEmitter<LatelyItem> emitter) -> {
            // LATELY_DAYS is a long, so the product is computed in long: 30 * 86,400,000 =
            // 2,592,000,000 ms, more than an int can hold.
            long since = System.currentTimeMillis() - LATELY_DAYS * 24 * 60 * 60 * 1000;
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            // Holds absolute paths already taken. Sources are added in the order screenshots,
            // album, qq, we, down, so a file reachable from two overlapping sources keeps the
            // first source's category.
            Set<String> seen = new HashSet<>();
            List<Pair<String, String>> sources = new ArrayList<>();
            String screenshots = Constant.INSTANCE.getSCREENSHOTS_PHOTO();
            if (screenshots != null) sources.add(new Pair<>(screenshots, "screenshots"));
            sources.add(new Pair<>(Constant.INSTANCE.getCAMERA(), "album"));
            for (String p : Arrays.asList(Constant.INSTANCE.getQQ_SAVE_IMAGE(), Constant.INSTANCE.getQQ_T_FILE(),
                    Constant.INSTANCE.getQQ_VIDEO(), Constant.INSTANCE.getCHAT_IMG())) {
                sources.add(new Pair<>(p, "qq"));
            }
            List<String> we = new ArrayList<>(Arrays.asList(Constant.INSTANCE.getWE_SAVE_PIC(), Constant.INSTANCE.getWE_FILE()));
            we.addAll(Constant.INSTANCE.getWE_CHAT_PIC());
            we.addAll(Constant.INSTANCE.getWE_VIDEO());
            for (String p : we) {
                sources.add(new Pair<>(p, "we"));
            }
            // Only the path half of each pair is used; every such folder is tagged down.
            for (Pair<String, String> p : Constant.INSTANCE.getOtherPicture()) {
                sources.add(new Pair<>(p.getFirst(), "down"));
            }
            for (Pair<String, String> source : sources) {
                // listAllFiles collects a whole source before this loop starts, so disposal is
                // noticed between files but not during the listing.
                for (File file : listAllFiles(new File(source.getFirst()))) {
                    if (emitter.isDisposed()) return;
                    // The path is recorded before the type check, so a file rejected here is not
                    // reconsidered by a later source.
                    if (file.lastModified() < since || !seen.add(file.getAbsolutePath())) continue;
                    FileType type = latelyType(source.getSecond(), file);
                    if (type == null) continue;
                    LatelyItem item = new LatelyItem();
                    item.fileType = type;
                    item.lastModified = file.lastModified();
                    item.day = Integer.parseInt(dayFormat.format(new Date(item.lastModified)));
                    // The first three letters of the enum name pick the bean: pic and vid give
                    // ImageBean, apk parses the package archive, and mus and fil give AllFileBean.
                    switch (type.name().substring(0, 3)) {
                        case "pic":
                        case "vid":
                            item.file = new ImageBean(file);
                            break;
                        case "apk":
                            item.file = FileContainer.INSTANCE.createApkBean(file);
                            break;
                        default:
                            item.file = new AllFileBean(file);
                    }
                    emitter.onNext(item);
                }
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(item -> {
                    // Items arrive here on the main thread. An error ends the stream, and the view
                    // then gets no more items and no onComplete.
                    LatelyActivity view = viewRef.get();
                    if (view != null) view.onNext(item.day, item.fileType, item.file, item.lastModified);
                }, throwable -> {
                }, () -> {
                    LatelyActivity view = viewRef.get();
                    if (view != null) view.onComplete();
                });
    }

    /**
     * 来源和文件种类对应的类别；相册和截图只收图片和视频，其他文件返回 null
     */
    private static FileType latelyType(String source, File file) {
        // Takes the text after the last dot, lowercased with the root locale: report.Final.PDF
        // gives pdf.
        String format = file.getName().contains(".")
                ? file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        String kind;
        // Checked in the order image, video, music, apk; anything else counts as file.
        if (Arrays.asList(Constant.INSTANCE.getIMAGE_FORMAT()).contains(format)) kind = "pic";
        else if (Arrays.asList(Constant.INSTANCE.getVIDEO_FORMAT()).contains(format)) kind = "video";
        else if (Arrays.asList(Constant.INSTANCE.getMUSIC_FORMAT()).contains(format)) kind = "music";
        else if (format.equals("apk")) kind = "apk";
        else kind = "file";
        switch (source) {
            case "screenshots":
                return kind.equals("pic") ? FileType.picScreenshots : null;
            case "album":
                if (kind.equals("pic")) return FileType.picAlbum;
                return kind.equals("video") ? FileType.videoAlbum : null;
            case "qq":
                // kind plus a suffix always names an existing constant, because the enum has pic,
                // video, music, apk and file for each of QQ, We and Down; for example, video plus
                // We gives videoWe.
                return FileType.valueOf(kind + "QQ");
            case "we":
                return FileType.valueOf(kind + "We");
            default:
                return FileType.valueOf(kind + "Down");
        }
    }

    /**
     * 相机、截图、QQ、微信和下载目录里的图片和视频，在扫描线程上交给界面
     */
    private Disposable requestPhotoAndVideo(WeakReference<PhotoAndVideoManagerActivity2> viewRef) {
        return Observable.create((ObservableEmitter<ImageBean> emitter) -> {
            // Folders are scanned in the order CAMERA, QQ_SAVE_IMAGE, WE_SAVE_PIC, DOWNLOAD, then
            // the screenshot folder when it is known.
            List<String> dirs = new ArrayList<>(Arrays.asList(Constant.INSTANCE.getCAMERA(),
                    Constant.INSTANCE.getQQ_SAVE_IMAGE(), Constant.INSTANCE.getWE_SAVE_PIC(),
                    Constant.INSTANCE.getDOWNLOAD()));
            String screenshots = Constant.INSTANCE.getSCREENSHOTS_PHOTO();
            if (screenshots != null) dirs.add(screenshots);
            List<String> images = Arrays.asList(Constant.INSTANCE.getIMAGE_FORMAT());
            List<String> videos = Arrays.asList(Constant.INSTANCE.getVIDEO_FORMAT());
            for (String dir : dirs) {
                for (File file : listAllFiles(new File(dir))) {
                    if (emitter.isDisposed()) return;
                    // A bean is built for every file to get its lowercased format, and then only
                    // images and videos are emitted.
                    ImageBean bean = new ImageBean(file);
                    if (images.contains(bean.getFormat()) || videos.contains(bean.getFormat())) {
                        emitter.onNext(bean);
                    }
                }
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .subscribe(bean -> {
                    // With no observeOn, this consumer runs on the io thread, so the view methods
                    // are called off the main thread. Only items and errors are handled here, and
                    // completion is not forwarded.
                    PhotoAndVideoManagerActivity2 view = viewRef.get();
                    if (view == null) return;
                    // Videos are told apart by format again; every other emitted bean is treated
                    // as an image.
                    if (Arrays.asList(Constant.INSTANCE.getVIDEO_FORMAT()).contains(bean.getFormat())) {
                        view.onNextDataVideo(bean);
                    } else {
                        view.onNextDataPhoto(bean);
                    }
                }, throwable -> {
                });
    }

    /**
     * 这些目录里的所有文件，每个目录的文件一批，在主线程交给界面
     */
    private Disposable requestFiles(WeakReference<QQAndWeFileFragment> viewRef, List<String> path) {
        return Observable.create((ObservableEmitter<List<AllFileBean>> emitter) -> {
            if (path != null) {
                for (String p : path) {
                    emitDir(emitter, new File(p));
                }
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // Each batch arrives on the main thread; an error is dropped, and onComplete
                    // is then not called.
                    QQAndWeFileFragment view = viewRef.get();
                    if (view != null) view.onNext(list);
                }, throwable -> {
                }, () -> {
                    QQAndWeFileFragment view = viewRef.get();
                    if (view != null) view.onComplete();
                });
    }

    /**
     * Works depth-first: a subfolder's batch is emitted before the parent's own files. For folder
     * A holding a.txt and subfolder B with b.txt, the order is [b.txt] then [a.txt]. Folders
     * without files emit nothing.
     */
    private static void emitDir(ObservableEmitter<List<AllFileBean>> emitter, File dir) {
        File[] files = dir.listFiles();
        // Stops on an unreadable folder, on a path that is not a folder, or after disposal.
        if (files == null || emitter.isDisposed()) return;
        List<AllFileBean> list = new ArrayList<>();
        for (File file : files) {
            if (file.isDirectory()) {
                emitDir(emitter, file);
            } else {
                list.add(new AllFileBean(file));
            }
        }
        // Disposal is checked again here, after the subfolders have been walked.
        if (!list.isEmpty() && !emitter.isDisposed()) emitter.onNext(list);
    }

    /**
     * Returns every plain file below dir at any depth; an unreadable path, or one that is not a
     * folder, gives an empty list.
     */
    private static List<File> listAllFiles(File dir) {
        List<File> result = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files == null) return result;
        for (File file : files) {
            if (file.isDirectory()) {
                result.addAll(listAllFiles(file));
            } else {
                result.add(file);
            }
        }
        return result;
    }
}
