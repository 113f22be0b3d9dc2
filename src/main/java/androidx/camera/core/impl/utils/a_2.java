/*
 * Packages a static call and its two arguments as a Runnable so the call can run later, covering
 * thirty targets across camera, audio, layout, font, window, job, cache, metadata, fragment and
 * app view code. The constructor only stores the two objects and the selector. Nothing is checked
 * until run, where each branch casts b and c to the types its target expects and passes them in
 * that order.
 */
package androidx.camera.core.impl.utils;

import android.app.job.JobParameters;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;

import androidx.camera.core.SurfaceOutput;
import androidx.camera.core.SurfaceRequest;
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor;
import androidx.camera.video.internal.BufferProvider;
import androidx.camera.video.internal.audio.AudioSource;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.constraintlayout.motion.widget.ViewTransition;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.strictmode.FragmentStrictMode;
import androidx.fragment.app.strictmode.Violation;
import androidx.window.embedding.ExtensionEmbeddingBackend;
import androidx.window.layout.SidecarWindowBackend;
import androidx.window.layout.WindowLayoutInfo;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalListeners;
import com.google.common.cache.RemovalNotification;
import com.google.firebase.crashlytics.internal.metadata.UserMetadata;
import com.obvodor.dartsmind.agoraVideo.AgoraManager;
import com.obvodor.dartsmind.agoraVideo.AgoraManager$mRtcEventHandler$1;
import com.obvodor.dartsmind.bluetoothConnect.ConnectedPlayersView;
import com.obvodor.dartsmind.dartsVision.CheckInferenceModel;
import com.obvodor.dartsmind.dartsVision.ConfirmVisionDartsDialog;
import com.obvodor.dartsmind.dartsVision.ZLVideoCapture;
import com.obvodor.dartsmind.gamePage.AutoPlayingTemplate;
import com.obvodor.dartsmind.gamePage.DartGroup;
import com.obvodor.dartsmind.gamePage.MatchProgressView;
import com.obvodor.dartsmind.gamePage.PlayerBoardCricket;
import com.obvodor.dartsmind.lobby.FloatingCircle;
import com.obvodor.dartsmind.views.AllZoneSelectorView;
import com.obvodor.dartsmind.views.FriendsSelectorView;
import com.obvodor.dartsmind.views.PlayerSelectorView;
import com.obvodor.dartsmind.zlSupport.ZLPopMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import kotlin.jvm.functions.Function0;

// Runnable that invokes one of several two-argument actions, selected by a, with b and c.
public final class a_2 implements Runnable {
    /**
     * Values 0 to 28 each pick one call; every other value, negative or larger, runs the default
     * branch.
     */
    public final int a;
    /**
     * First argument of the chosen call, and its required type depends on a: a Runnable for 0, a
     * String for 15, a DartGroup for 20.
     */
    public final Object b;
    /**
     * Second argument of the chosen call: a CountDownLatch for 0, the receiving view for 15, a
     * String for 20.
     */
    public final Object c;

    /**
     * The parameter order differs from the field order: first and second become b and c, and i,
     * passed last, becomes a. For case 15, new a_2(text, view, 15) works, while new a_2(view,
     * text, 15) throws ClassCastException only once run is called.
     */
    public a_2(Object first, Object second, int i) {
        this.a = i;
        this.b = first;
        this.c = second;
    }

    @Override
    public final void run() {
        // Each branch casts, calls and returns, so exactly one call runs per run(). A wrong-typed
        // object surfaces here as ClassCastException, not at construction, and a null b or c
        // passes the cast and reaches the target as null.
        switch (this.a) {
            case 0:
                Threads.a((Runnable) this.b, (CountDownLatch) this.c);
                return;
            case 1:
                DualSurfaceProcessor.g((DualSurfaceProcessor) this.b, (SurfaceRequest) this.c);
                return;
            case 2:
                DualSurfaceProcessor.f((DualSurfaceProcessor) this.b, (SurfaceOutput) this.c);
                return;
            case 3:
                AudioSource.d((AudioSource) this.b, (BufferProvider) this.c);
                return;
            case 4:
                AudioSource.c((AudioSource.AudioSourceCallback) this.b, (Throwable) this.c);
                return;
            case 5:
                AudioSource.f((AudioSource) this.b, (CallbackToFutureAdapter.Completer) this.c);
                return;
            case 6:
                AudioSource.i((AudioSource) this.b, (AudioSource.AudioSourceCallback) this.c);
                return;
            case 7:
                // c must be an actual View[] array; a List of views fails this cast.
                ViewTransition.a((ViewTransition) this.b, (View[]) this.c);
                return;
            case 8:
                ResourcesCompat.FontCallback.a((ResourcesCompat.FontCallback) this.b, (Typeface) this.c);
                return;
            case 9:
                // c is cast to the concrete ArrayList, so any other List implementation fails
                // here, whereas case 13 accepts any List.
                ExtensionEmbeddingBackend.SplitListenerWrapper.a((ExtensionEmbeddingBackend.SplitListenerWrapper) this.b, (ArrayList) this.c);
                return;
            case 10:
                SidecarWindowBackend.WindowLayoutChangeCallbackWrapper.a((SidecarWindowBackend.WindowLayoutChangeCallbackWrapper) this.b, (WindowLayoutInfo) this.c);
                return;
            case 11:
                JobInfoSchedulerService.a((JobInfoSchedulerService) this.b, (JobParameters) this.c);
                return;
            case 12:
                RemovalListeners.a((RemovalListener) this.b, (RemovalNotification) this.c);
                return;
            case 13:
                UserMetadata.b((UserMetadata) this.b, (List) this.c);
                return;
            case 14:
                // Here, as in cases 15 to 17, 22 and 24 to 26, the String goes in b and the
                // receiving object in c. This is the reverse of case 20, and only the cast types
                // tell these cases apart.
                AgoraManager$mRtcEventHandler$1.notifyManager((String) this.b, (AgoraManager) this.c);
                return;
            case 15:
                ConnectedPlayersView.applyText((String) this.b, (ConnectedPlayersView) this.c);
                return;
            case 16:
                CheckInferenceModel.applyText((String) this.b, (CheckInferenceModel) this.c);
                return;
            case 17:
                ConfirmVisionDartsDialog.applyText((String) this.b, (ConfirmVisionDartsDialog) this.c);
                return;
            case 18:
                ZLVideoCapture.handleBitmap((ZLVideoCapture) this.b, (Bitmap) this.c);
                return;
            case 19:
                AutoPlayingTemplate.runCallback((AutoPlayingTemplate) this.b, (Function0) this.c);
                return;
            case 20:
                // Unlike its neighbours, this case expects the view in b and the String in c.
                DartGroup.applyText((DartGroup) this.b, (String) this.c);
                return;
            case 21:
                // b must be a ConstraintLayout, while the MatchProgressView itself goes in c.
                MatchProgressView.updateLayout((ConstraintLayout) this.b, (MatchProgressView) this.c);
                return;
            case 22:
                PlayerBoardCricket.applyText((String) this.b, (PlayerBoardCricket) this.c);
                return;
            case 23:
                FloatingCircle.runCallback((FloatingCircle) this.b, (Function0) this.c);
                return;
            case 24:
                AllZoneSelectorView.applyText((String) this.b, (AllZoneSelectorView) this.c);
                return;
            case 25:
                FriendsSelectorView.applyText((String) this.b, (FriendsSelectorView) this.c);
                return;
            case 26:
                PlayerSelectorView.applyText((String) this.b, (PlayerSelectorView) this.c);
                return;
            case 27:
                // b is cast to Integer, so a boxed int is required; a Long or other Number fails
                // the cast.
                ZLPopMenu.applyValue((Integer) this.b, (ZLPopMenu) this.c);
                return;
            case 28:
                // Case 28 and the default both take a Violation in c but differ in b: a Policy
                // here, a String in the default.
                FragmentStrictMode.b((FragmentStrictMode.Policy) this.b, (Violation) this.c);
                return;
            default:
                // Reached for 29 and for any value outside 0 to 28, so an out-of-range selector
                // lands here and then needs b to be a String.
                FragmentStrictMode.a((String) this.b, (Violation) this.c);
                return;
        }
    }
}
