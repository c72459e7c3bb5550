/*
 * Keeps one shared set of directory paths under an mlecture folder in external storage and creates
 * the folders on demand. Every path is a string built once at field initialization and ends in a
 * separator, so callers append file names directly. createDirs makes the fixed tree, and
 * initSession(title) then points the session paths at a per-title folder and creates it. Both use
 * single-level mkdir, so createDirs must have run before initSession, and the results of mkdir are
 * not checked.
 */
package cn.miverix.mlecture.common;

import android.os.Environment;

import java.io.File;

public class StoragePaths {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static StoragePaths instance;
    
    /**
     * Resolved once, when the singleton is built, so a later change of external storage is not
     * picked up.
     */
    private String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

    private String appRoot = externalRoot + File.separator + "mlecture" + File.separator;
    
    /**
     * These three stay null until initSession runs. uploadLecture builds its video path from
     * sessionVideosDir.
     */
    private String sessionDir;
    private String sessionVideosDir;
    private String sessionImagesDir;

    private String tempDir = appRoot + "temp" + File.separator;
    
    private String mp4CodeDir = appRoot + "Mp4code" + File.separator;
    private String screenshotDir = appRoot + "Screenshot_ts" + File.separator;
    private String moviesDir = appRoot + "Movies" + File.separator;
    private String avRecVideoDir = moviesDir + "AVRecSampleVideo" + File.separator;
    private String avRecAudioDir = moviesDir + "AVRecSampleAudio" + File.separator;
    /**
     * Unlike the others, these two name files, not folders. createDirs makes their parent folders
     * but never the files.
     */
    private String softInputVideoFile = avRecVideoDir + "soft-input-surface_video.mp4";
    private String softInputAudioFile = avRecAudioDir + "soft-input-surface_audio.mp4";
    private String separateVideoAudioDir = appRoot + "SeparateVideoAutio" + File.separator;
    private String interceptAudioDir = appRoot + "InterceptAudio" + File.separator;
    private String soundRecordingDir = appRoot + "SoundRecording" + File.separator;
    private String appendAudioDir = appRoot + "AppendAudio" + File.separator;
    private String syntheticDir = appRoot + "SyntheticAudioVideo" + File.separator;
    private String temporaryPictureDir = appRoot + "TemporaryPicture" + File.separator;
    private String headPortraitDir = appRoot + "HeadPortrait" + File.separator;

    private StoragePaths() {
    }

    public static StoragePaths getInstance() {
        if (instance == null)
            instance = new StoragePaths();
        return instance;
    }

    /**
     * Example: title "Math" gives appRoot + "Math/", with "videos/" and "images/" inside it.
     * Calling again with another title replaces all three paths.
     */
    public void initSession(String title) {
        sessionDir = appRoot + title + File.separator;
        sessionVideosDir = sessionDir + "videos" + File.separator;
        sessionImagesDir = sessionDir + "images" + File.separator;
        
        // The session folder must exist before its two children, since mkdir makes one level only.
        // That in turn needs appRoot, which createDirs makes.
        File file = new File(sessionDir);
        if (!file.exists()) {
            // A false return from mkdir, for example when the parent is missing, is ignored, and
            // the getters still return the path.
            file.mkdir();
        }

        File vdir = new File(sessionVideosDir);
        if (!vdir.exists()) {
            vdir.mkdir();
        }

        File idir = new File(sessionImagesDir);
        if (!idir.exists()) {
            idir.mkdir();
        }
    }

    /**
     * Order matters: appRoot comes first, and moviesDir comes before its two AVRec children,
     * because each mkdir creates only the last path element. Existing folders are skipped, so a
     * repeat call only fills in missing ones.
     */
    public void createDirs() {
        File file = new File(appRoot);
        if (!file.exists()) {
            file.mkdir();
        }
        File dir = new File(tempDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
        File dir0 = new File(mp4CodeDir);
        if (!dir0.exists()) {
            dir0.mkdir();
        }
        
        File dir1 = new File(moviesDir);
        if (!dir1.exists()) {
            dir1.mkdir();
        }
        File dir2 = new File(avRecVideoDir);
        if (!dir2.exists()) {
            dir2.mkdir();
        }
        File dir3 = new File(avRecAudioDir);
        if (!dir3.exists()) {
            dir3.mkdir();
        }
        File dir4 = new File(screenshotDir);
        if (!dir4.exists()) {
            dir4.mkdir();
        }
        File dir5 = new File(separateVideoAudioDir);
        if (!dir5.exists()) {
            dir5.mkdir();
        }
        File dir6 = new File(interceptAudioDir);
        if (!dir6.exists()) {
            dir6.mkdir();
        }
        File dir7 = new File(soundRecordingDir);
        if (!dir7.exists()) {
            dir7.mkdir();
        }
        File dir8 = new File(appendAudioDir);
        if (!dir8.exists()) {
            dir8.mkdir();
        }
        File dir9 = new File(syntheticDir);
        if (!dir9.exists()) {
            dir9.mkdir();
        }
        File dir10 = new File(temporaryPictureDir);
        if (!dir10.exists()) {
            dir10.mkdir();
        }
        File dir11 = new File(headPortraitDir);
        if (!dir11.exists()) {
            dir11.mkdir();
        }
    }

    public String getAppRoot() {
        return appRoot;
    }
    public String getMp4CodeDir() {
        return mp4CodeDir;
    }
    public String getScreenshotDir() {
        return screenshotDir;
    }
    /**
     * Returns null before initSession, as do the two session getters below.
     */
    public String getSessionDir() {
        return sessionDir;
    }

    public String getSessionVideosDir() {
        return sessionVideosDir;
    }

    public String getSessionImagesDir() {
        return sessionImagesDir;
    }
    
    public String getTempDir() {
        return tempDir;
    }
    public String getMoviesDir() {
        return moviesDir;
    }
    public String getAvRecVideoDir() {
        return avRecVideoDir;
    }
    public String getAvRecAudioDir() {
        return avRecAudioDir;
    }
    public String getSoftInputVideoFile() {
        return softInputVideoFile;
    }
    public String getSoftInputAudioFile() {
        return softInputAudioFile;
    }
    public String getSeparateVideoAudioDir() {
        return separateVideoAudioDir;
    }
    public String getInterceptAudioDir() {
        return interceptAudioDir;
    }
    public String getSoundRecordingDir() {
        return soundRecordingDir;
    }
    public String getAppendAudioDir() {
        return appendAudioDir;
    }
    public String getSyntheticDir() {
        return syntheticDir;
    }
    public String getTemporaryPictureDir() {
        return temporaryPictureDir;
    }
    public String getHeadPortraitDir() {
        return headPortraitDir;
    }
}
