/*
 * Rewrites the audio of a recorded lecture video over the span the user re-recorded, then rebuilds
 * a preview video and can save it as a session file. beginSeparation notes the playback position
 * and has FFmpeg copy the picture without sound to out_video.mp4. finishRecording then starts a
 * chain of asynchronous FFmpeg cuts, and each callback posts a numbered message to the handler,
 * which starts the next step. The cut pieces collect in audioSegments, are joined in order into
 * one audio file on a worker thread, and exportVideo muxes that audio with the silent video.
 * startTime, currentTime, endTime and the segment list are instance state shared across these
 * callbacks, so beginSeparation must run before finishRecording on the same instance.
 */
package cn.miverix.mlecture.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.VideoView;

import cn.miverix.mlecture.R;
import cn.miverix.mlecture.common.StoragePaths;
import cn.miverix.mlecture.widget.ConfirmDialog;
import cn.miverix.mlecture.widget.DialogFactory;
import cn.miverix.mlecture.widget.NoRemindDialog;
import cn.miverix.mlecture.widget.TipsDialog;

import com.coremedia.iso.boxes.Container;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Only the (Context, VideoView, String) constructor creates FFmpeg, the dialogs, the formatter and
 * the segment list, so the cutting chain needs it. The other two constructors leave those null and
 * suit only exportVideo and its helpers.
 */
public class ModifyRecordingFfmpeg {

    private Context context;
    private VideoView videoView;
    private FFmpeg ffmpeg;
    private Dialog loadingDialog;
    /**
     * Video position in ms when beginSeparation ran; the handler later seeks the rebuilt preview
     * back to it.
     */
    private int seekPosition;
    /**
     * endTime is compared as a string with formatTime output, so it must use the same "MM:SS" or
     * "H:MM:SS" form. A startTime of "00:00" means the recording began within the first second of
     * the video.
     */
    private String endTime;
    private String currentTime;
    private String startTime;
    private StringBuilder formatBuilder;
    private Formatter formatter;
    /**
     * Reused for each exported file; exportVideo opens and closes it within one call.
     */
    private FileOutputStream outputStream;
    private ConfirmDialog waitDialog;
    private boolean showTips;
    private TipsDialog tipsToast;
    private NoRemindDialog tipsDialog;
    /**
     * Paths of audio pieces in playback order; spliceAudioTracks clears them once they are joined.
     */
    private Appendaudio<String> audioSegments;
    /**
     * Set only by the (Context, String) constructor; it makes exportVideo(true, …) write a
     * numbered copy instead of the title-named file.
     */
    private boolean namedExport = false;
    private String fileName;
    /** 整段重新录音时为 true; 保存时另建的实例也要读到, 故为静态, 每次修改录音时重置 */
    private static boolean useRecordedAudio = false;
    public ModifyRecordingFfmpeg(Context context) {
        this.context = context;
    }
    public ModifyRecordingFfmpeg(Context context,VideoView videoView,String endTime) {
        this.videoView = videoView;
        this.context = context;
        this.endTime = endTime;
        // Reset here so that an earlier run's whole-recording choice does not carry into this
        // modification.
        useRecordedAudio = false;
        ffmpeg = FFmpeg.getInstance(context);
        loadingDialog = DialogFactory.create(context, "录音结束，正在修改...");
        waitDialog = new ConfirmDialog(context);
        tipsDialog = new NoRemindDialog(context);
        tipsToast = new TipsDialog(context,handler);
        // Loading is started before any command is issued; a load failure is only logged.
        loadFFmpegLibrary();
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        audioSegments = new Appendaudio<>();
    }
    public ModifyRecordingFfmpeg(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
        namedExport = true;
    }
    /**
     * Function to convert milliseconds time to
     * Timer Format
     * Hours:Minutes:Seconds
     * */
    /* 功能:把便准毫秒转换为时分秒的标准格式 */
    private String formatTime(int timeMs) {
        // Worked example: 3725000 ms gives 3725 s, so 1 h, 2 min and 5 s, formatted as "1:02:05".
        // 65000 ms has no hours and gives "01:05". Anything under 1000 ms gives "00:00", which is
        // the value finishRecording tests for.
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // The formatter appends to formatBuilder, so the builder must be emptied first or the
        // previous time would prefix the new one.
        formatBuilder.setLength(0);
        String timeString;
        if (hours > 0) {
            timeString = formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            timeString = formatter.format("%02d:%02d", minutes, seconds).toString();
        }
        return timeString;
    }

    /**
     * 功能：只添加不重复元素的音频路径列表
     *
     **/
    public class Appendaudio<T> extends LinkedList<T> {
        /**
         * Keeps insertion order but drops repeats: adding a path already present returns false and
         * leaves the list unchanged, so the same file is never joined twice.
         */
        @Override
        public boolean add(T object) {
            boolean flag = false;
            if (size() == 0) {
                flag = super.add(object);
            } else {
                if (!this.contains((T) object)) {
                    flag = super.add(object);
                }
            }
            return flag;
        }
    }

    /**
     * 功能：拼接音频和音频
     **/
    private void spliceAudioTracks() {
        try {
            // Each path becomes a Movie in list order, and that order is the order in which the
            // audio plays in the joined file.
            List<Movie> movies = new ArrayList<Movie>();
            if (audioSegments.size() != 0) {
                for (int i = 0; i < audioSegments.size(); i++) {
                    movies.add(MovieCreator.build(audioSegments.get(i)));
                }
            }
            List<Track> audioTracks = new LinkedList<>();
            for (Movie m : movies) {
                for (Track t : m.getTracks()) {
                    String n = t.getHandler();
                    // Only sound tracks, whose handler type is "soun", are kept; any other tracks
                    // in the pieces are dropped.
                    if (n.equals("soun")) {
                        audioTracks.add(t);
                    }
                }
            }
            Movie movie = new Movie();
            // With no sound tracks the output movie has no tracks and is still written.
            if (!audioTracks.isEmpty()) {
                Track[] allAudioTracks = audioTracks.toArray(new Track[audioTracks.size()]);
                movie.addTrack(new AppendTrack(allAudioTracks));
            }
            //将音频写出到文件
            Container out = new DefaultMp4Builder().build(movie);
            // Fixed output name, overwritten on each run; exportVideo reads it when
            // useRecordedAudio is false.
            FileChannel fc = new FileOutputStream(StoragePaths.getInstance().getAppendAudioDir()+"splicedaudio.mp4").getChannel();
           /* 写容器盒*/
            out.writeContainer(fc);
            //关闭流
            fc.close();
            // Emptying the list lets the next modification start with no leftover pieces.
            audioSegments.clear();
            movies.clear();
            audioTracks.clear();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * 功能:保存图像到指定文件路径
     **/
    private void saveBitmap(String fileName, Bitmap b) {
        // Writes the image as PNG into the session images folder under the given name; PNG
        // compression ignores the quality value.
        String path = StoragePaths.getInstance().getSessionImagesDir();
        File file = new File(path, fileName);
        if (file != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                b.compress(Bitmap.CompressFormat.PNG, 90, fos);
                file.getPath();
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 功能：先剪切出开头至停止录音片段，拼接上之后的录音音频保存
     **/
    private void cutFirstSegment(String first, String last) {
        String cmdExtractTime = null;
        // Stream-copies the audio (-acodec copy, no re-encode) from the start of out_audio.mp4 up
        // to startTime. The command is later split on single spaces, so no path or time may
        // contain a space.
        cmdExtractTime = "-i " + StoragePaths.getInstance().getSeparateVideoAudioDir() + "out_audio.mp4 -ss " + first + " -to " + last + " -acodec copy " + StoragePaths.getInstance().getInterceptAudioDir() + "/jiequyinpin1.mp4";
        runFirstCut(cmdExtractTime);

    }
    /**
     * 功能：剪切出停止录音后到结束时的音频
     **/
    private void cutLastSegment(String first, String last) {
        String cmdExtractTime = null;
        // Copies the audio from where recording stopped up to endTime, e.g. "02:30" to "05:00",
        // into jiequyinpin3.mp4.
        cmdExtractTime = "-i "+ StoragePaths.getInstance().getSeparateVideoAudioDir() + "out_audio.mp4 -ss "+first +" -to "+ last +" -acodec copy "+ StoragePaths.getInstance().getInterceptAudioDir() + "/jiequyinpin3.mp4";
        runLastCut(cmdExtractTime);
    }
    //加载ffmpeg
    private void loadFFmpegLibrary() {
        try {
            // Loads the FFmpeg binary for this device; every callback here is empty except the
            // logged failure.
            ffmpeg.loadBinary(new com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler() {
                @Override
                public void onStart() {
                }

                // 加载失败
                @Override
                public void onFailure() {
                    Log.e("zhangsanlog", "loadFFMpegLib onFailure");
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // 设备不支持 FFmpeg 时忽略
        }
    }
    /**
     * 音频拼接完成进行视频文件和音频文件的拼接
     */
    public void exportVideo(boolean saveStaus,ConfirmDialog waitDialog) {
        Movie movie = null;
        String audioPath;
        // When the recording spans the whole video (set in finishRecording), it replaces the audio
        // outright; otherwise the spliced pieces are used.
        if (useRecordedAudio) {
            audioPath = StoragePaths.getInstance().getSoundRecordingDir()+"luyin2.mp4";
        }else{
            audioPath = StoragePaths.getInstance().getAppendAudioDir()+"splicedaudio.mp4";
        }
        String videoPath = StoragePaths.getInstance().getSeparateVideoAudioDir()+"out_video.mp4";
        Movie videoMovie = null;
        if (videoPath != "") {
            try {
                videoMovie = MovieCreator.build(videoPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // If building threw an IOException, videoMovie stays null and this branch ends the export.
        if (videoMovie == null) {
            // The separation gave no picture track, so there is nothing to export.
            waitDialog.dismiss();
            return;
        }
        try {
            // Only the first track of the audio file is taken and added beside the picture track.
            Track audioT = (audioPath != "" ? MovieCreator.build(audioPath) : movie).getTracks().get(0);
            videoMovie.addTrack(audioT);
            Container out = new DefaultMp4Builder().build(videoMovie);
            // false writes the preview file that the handler loads into the VideoView; true saves
            // into the session videos folder.
            if (!saveStaus){
                outputStream = new FileOutputStream(new File(StoragePaths.getInstance().getSyntheticDir()+"separatevideoaudio.mp4"));
                out.writeContainer(outputStream.getChannel());
                outputStream.close();
                waitDialog.dismiss();
            }else {
                if (!namedExport) {
                    // Saved as <title>.mp4, replacing any earlier file of that name, and the save
                    // time is stored under the key <title>strDate.
                    outputStream = new FileOutputStream(new File(StoragePaths.getInstance().getSessionVideosDir() + AppState.getInstance().getTitle() + ".mp4"));
                    try {
                        //获取当前时间并保存
                        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                        String strDate = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(curDate);
                        CloudPrefs.put(context, AppState.getInstance().getTitle() + "strDate", strDate);
                        out.writeContainer(outputStream.getChannel());
                        outputStream.close();
                        waitDialog.dismiss();
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    namedExport = false;
                }
                else {
                    waitDialog.dismiss();
                    // 副本取从 fileName 起第一个未被占用的 "_N"
                    int copyNumber = Integer.parseInt(fileName.substring(1));
                    // Worked example: fileName "_2" starts the search at 2; if title_2.mp4 and
                    // title_3.mp4 already exist, the copy is written as title_4.mp4. fileName must
                    // be one character followed by an integer, or parsing throws.
                    while (new File(StoragePaths.getInstance().getSessionVideosDir() + AppState.getInstance().getTitle() + "_" + copyNumber + ".mp4").exists()) {
                        copyNumber++;
                    }
                    outputStream = new FileOutputStream(new File(StoragePaths.getInstance().getSessionVideosDir() + AppState.getInstance().getTitle() + "_" + copyNumber + ".mp4"));
                    out.writeContainer(outputStream.getChannel());//保存视频
                    outputStream.close();
                    saveRecordDate("_" + copyNumber);
                    // The copy gets its own save time and a copy of the title's cover image under
                    // the same numbered name.
                    Bitmap bitmap = BitmapFactory.decodeFile(StoragePaths.getInstance().getSessionImagesDir() + AppState.getInstance().getTitle() + ".png");//保存封面图像
                    saveBitmap(AppState.getInstance().getTitle() + "_" + copyNumber + ".png", bitmap);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    /**
     * 功能:剪切中间片段
     **/
    private void cutMiddleSegment(String first, String last){
        String cmdExtractTime = null;
        // Copies the audio from where recording stopped to the end of the video. It shares
        // jiequyinpin3.mp4 with cutLastSegment, which runs only in the other branch.
        cmdExtractTime = "-i "+ StoragePaths.getInstance().getSeparateVideoAudioDir() + "out_audio.mp4 -ss "+first +" -to "+ last +" -acodec copy "+  StoragePaths.getInstance().getInterceptAudioDir() + "/jiequyinpin3.mp4";
        runMiddleCut(cmdExtractTime);
    }
    /**
     * 记录当前播放位置，并分离出不含音轨的视频
     **/
    public void beginSeparation(String oldPath){
        // The current position is where the new recording starts, and it becomes startTime.
        seekPosition = videoView.getCurrentPosition();
        startTime = formatTime(seekPosition);
        // -an drops the sound and -vcodec copy keeps the picture unchanged, giving the silent
        // video that exportVideo later muxes with the new audio.
        String cmdExtractTime = "-i "+oldPath +" -vcodec copy -an -use_editlist 0 "+ StoragePaths.getInstance().getSeparateVideoAudioDir() +"out_video.mp4";
        separateVideo(cmdExtractTime);
    }
    /**
     * 录音结束时拼接音频
     * 1.录音结束在最后，拼接恢复之后的音频，保存文件
     **/
    public void finishRecording(String recordingAddress){
        // Shown until message 7 or a failed cut dismisses it.
        loadingDialog.show();
        currentTime = formatTime(videoView.getCurrentPosition());
        // Worked example with endTime "05:00": a recording from 00:00 to 02:30 goes to message 2
        // and the merge, then message 0 cuts 02:30–05:00, so the joined file is the recording plus
        // that tail. A recording from 00:00 to 05:00 needs no cut, and the recording becomes the
        // whole audio via message 7. A start of 01:00 merges directly, and message 0 cuts the head
        // first.
        if("00:00".equals(startTime)) {
            if (!currentTime.equals(endTime)) {
                Message msg = Message.obtain(handler, 2);// 像主线程传一个消息
                msg.obj = recordingAddress;
                handler.sendMessage(msg);
            }
            if (currentTime.equals(endTime)) {
                // The flag is static, so exportVideo on a later save instance also picks the
                // recording file.
                useRecordedAudio = true;
                handler.sendEmptyMessage(7);
            }
        } else {
            mergeAudioTracks(recordingAddress);
        }
    }
    /**
     * 功能:分离出视频文件
     **/
    private void separateVideo(final String cmd) {
        // A command issued while another FFmpeg command is still running throws and is ignored
        // here, so the separation should finish before the cuts begin.
        String[] command = cmd.split(" ");
        try {
            ffmpeg.execute(command, new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                }
                @Override
                public void onProgress(String s) {
                }
                // 执行失败
                @Override
                public void onFailure(String s) {
                    Log.e("lisi", "分离视频失败 onFailure message = 3" + s);
                    tipsToast.showTips("修改录音失败",R.drawable.tips_error);
                }
                @Override
                public void onSuccess(String s) {
                }
                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // 已有命令在执行时忽略
        }
    }
    /**
     * 功能:剪切前半部音频文件属于录音保留
     **/
    private void runFirstCut(final String cmd) {
        String[] command = cmd.split(" ");
        try {
            ffmpeg.execute(command, new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                }
                @Override
                public void onProgress(String s) {
                }
                // 执行失败
                @Override
                public void onFailure(String s) {
                    loadingDialog.dismiss();
                    tipsToast.showTips("修改录音失败",R.drawable.tips_error);
                    Log.e("lisi", " 截取音频1失败 onFailure message = 3"+s);
                }
                // 执行成功
                @Override
                public void onSuccess(String s) {
                    // Head piece first, then the recording; Appendaudio keeps this order for
                    // splicing.
                    audioSegments.add(StoragePaths.getInstance().getInterceptAudioDir() + "jiequyinpin1.mp4");//开头
                    audioSegments.add(StoragePaths.getInstance().getSoundRecordingDir()+"luyin2.mp4");//录音的文件
                    // If recording stopped before the end, message 1 cuts the remaining tail;
                    // otherwise the two pieces are joined at once via message 6.
                    if(!currentTime.equals(endTime)) {
                        handler.sendEmptyMessage(1);
                    }
                    if(currentTime.equals(endTime)){
                        handler.sendEmptyMessage(6);
                    }
                }
                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // 已有命令在执行时忽略
        }
    }

    /**
     * 功能:剪切后半部音频文件属于录音保留
     **/
    private void runLastCut(final String cmd) {
        String[] command = cmd.split(" ");
        try {
            ffmpeg.execute(command, new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(String s) {
                }

                // 执行失败
                @Override
                public void onFailure(String s) {
                    loadingDialog.dismiss();
                    tipsToast.showTips("修改录音失败",R.drawable.tips_error);
                    Log.e("lisi", " 截取音频1失败 onFailure message = 3"+s);
                }

                // 执行成功
                @Override
                public void onSuccess(String s) {
                    // Recording first, then the tail, for the case where recording started at
                    // 00:00.
                    audioSegments.add(StoragePaths.getInstance().getSoundRecordingDir()+"luyin2.mp4");
                    audioSegments.add(StoragePaths.getInstance().getInterceptAudioDir()+"jiequyinpin3.mp4");
                    if(!currentTime.equals(endTime)) {
                        handler.sendEmptyMessage(6);
                    }
                }
                @Override
                public void onFinish() {

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // 已有命令在执行时忽略
        }
    }
    /**
     * 功能:剪切中部音频文件属于录音保留
     **/
    private void runMiddleCut(final String cmd) {
        String[] command = cmd.split(" ");
        try {
            ffmpeg.execute(command, new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                }
                @Override
                public void onProgress(String s) {
                }
                // 执行失败
                @Override
                public void onFailure(String s) {
                    Log.e("lisi", " 截取音频33失败 onFailure message = 3"+s);
                    tipsToast.showTips("修改录音失败",R.drawable.tips_error);
                }
                // 执行成功
                @Override
                public void onSuccess(String s) {
                    // Adds the tail after the head and the recording that runFirstCut already
                    // listed, giving head, recording, tail.
                    if (!currentTime.equals(endTime)) {
                        audioSegments.add(StoragePaths.getInstance().getInterceptAudioDir()+"jiequyinpin3.mp4");
                    }
                    handler.sendEmptyMessage(6);
                }
                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // 已有命令在执行时忽略
        }
    }

    /**
     * 功能:拼接音频和音频文件
     **/
    private void mergeAudioTracks(String audioSegment){
        // Joins the sound tracks of the given file into one track and writes it to out_audio.mp4,
        // which every cut command reads as input. It then posts message 0 to start cutting.
        List<Track> audioTracks = new LinkedList<>();
        Movie movie =null;
        try {
             movie = MovieCreator.build(audioSegment);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (Track t : movie.getTracks()) {
            String n = t.getHandler();
            if (n.equals("soun")) {
                audioTracks.add(t);
            }
        }
        Movie audioMovie = new Movie();
        if(audioTracks.size() > 0) {
            try {
                Track []allAudioTracks = audioTracks.toArray(new Track[audioTracks.size()]);
                audioMovie.addTrack(new AppendTrack(allAudioTracks));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //将音频写出到文件
        Container out = new DefaultMp4Builder().build(audioMovie);
        try {
            FileChannel fc = new FileOutputStream(StoragePaths.getInstance().getSeparateVideoAudioDir() + "out_audio.mp4").getChannel();
           /*写容器盒*/
            out.writeContainer(fc);
            fc.close();
            // Sent only after the file is closed, so the cut starts on a complete file.
            handler.sendEmptyMessage(0);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        audioTracks.clear();
    }

    /**
     * 保存录音页面录制的时间
     **/
    private void saveRecordDate(String suffix){
        try {
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            String str = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(curDate);
            // The key is the title plus the suffix plus "strDate", e.g. "_4" gives
            // <title>_4strDate, matching the key form exportVideo uses for the unnumbered file.
            CloudPrefs.put(context, AppState.getInstance().getTitle()+suffix+"strDate", str);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
    /**
     * Created without a Looper, so it runs on the thread that built this object, and that thread
     * needs a Looper. Each message number is one step of the modification chain.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 arrives after the merge and chooses the first cut by where recording
            // began.
            if(msg.what == 0){
                if("00:00".equals(startTime)) {
                    cutLastSegment(currentTime, endTime);
                }
                if(!"00:00".equals(startTime)) {
                    cutFirstSegment("00:00:00", startTime);
                }
            }
            //剪切中间部分
            if(msg.what == 1){
                // Message 1 cuts the tail after runFirstCut has finished.
                if(!currentTime.equals(endTime)) {
                    cutMiddleSegment(currentTime, endTime);
                }
            }
            //收到消息后拼接音轨
            if(msg.what == 2){
                String recordingAddress = (String) msg.obj;
                mergeAudioTracks(recordingAddress);
            }
            //收到消息取消弹框
            if(msg.what == 3){
                // Message 3 closes the tips toast; this handler is passed to TipsDialog in the
                // constructor.
                tipsToast.dismiss();
            }
            //拼接并且保存视频文件到指定路径
            if(msg.what == 6){
                // Joining and writing the MP4 run off the handler thread; message 7 brings control
                // back to the handler once the file exists.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        spliceAudioTracks();
                        handler.sendEmptyMessage(7);
                    }
                }.start();
            }
            if(msg.what == 7){
                // Writes the preview file (save flag false) before the loading dialog closes.
                exportVideo(false, waitDialog);
                loadingDialog.dismiss();
                try {
                    // The tip keeps appearing until the user picks the no-remind action, which
                    // stores false under "Modifytips".
                    showTips = (boolean) CloudPrefs.get(context,  "Modifytips", true);
                    if (showTips) {
                        tipsDialog.setContent("提示", "相应片段录音内容已经更改可点击“播放”按钮查看更改效果", new NoRemindDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                tipsDialog.dismiss();
                            }
                        }, new NoRemindDialog.CancelListener() {
                            @Override
                            public void onCancel() {
                                try {
                                    CloudPrefs.put(context, "Modifytips", false);
                                } catch (NoSuchFieldException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        tipsDialog.show();
                    }
                } catch (NoSuchFieldException e1) {
                    e1.printStackTrace();
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                }
                // Message 8 then loads the new preview file and seeks to seekPosition, so playback
                // resumes where recording began.
                handler.sendEmptyMessage(8);
            }
            if(msg.what == 8){
                videoView.setVideoPath(StoragePaths.getInstance().getSyntheticDir() + "separatevideoaudio.mp4");
                videoView.seekTo(seekPosition);
            }
        }
    };
}
