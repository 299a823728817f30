/*
 * Runs one of four deferred actions, chosen by which constructor built it. With a PesActivity it
 * tracks an "Invite Sent" event, saves the sent id and categories, clears the form and opens
 * SendAnotherActivity. With a SettingsActivity it refreshes account info only while started, and
 * with an EvidencePlaybackView it fades out the controls overlay if attached. With an
 * UploadHandler it pops the next queued upload state, stores and publishes it, and runs the
 * handler step for that state. run() switches only on kind and casts target back to the type that
 * kind implies.
 */
package app.evidence.di;

import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import analytics.AnalyticsProperty;

import com.tellevel.mobile.evidence_uploader.internal.JesterState;
import com.tellevel.mobile.sdk.ui_components.OptionSelectorFieldRow;
import com.ixlevik.activity.PesActivity;
import com.ixlevik.activity.SendAnotherActivity;
import com.ixlevik.activity.SettingsActivity;
import com.ixlevik.sdk.ui.EvidencePlaybackView;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.CancellationException;

import app.util.AppUtils;

public final class UiActionRunnable implements Runnable {
    /**
     * Each constructor fixes kind together with target: 0 UploadHandler, 1 PesActivity, 2
     * SettingsActivity, 3 EvidencePlaybackView. Both fields are final, so the casts in run()
     * always match.
     */
    public final int kind;
    public final Object target;

    public UiActionRunnable(PesActivity activity) {
        this.kind = 1;
        this.target = activity;
    }

    public UiActionRunnable(SettingsActivity activity) {
        this.kind = 2;
        this.target = activity;
    }

    public UiActionRunnable(EvidencePlaybackView view) {
        this.kind = 3;
        this.target = view;
    }

    public UiActionRunnable(UploadHandler handler) {
        this.kind = 0;
        this.target = handler;
    }

    @Override
    public final void run() {

        switch (kind) {
            case 1: {
                PesActivity pesActivity = (PesActivity) target;
                // One property per form field, in groups: the configured setting as lower-cased
                // toString() text, whether it is required, and whether the user filled it
                // (non-empty value). The description length, keep-info value and delivery method
                // follow. Delivery method is "phone" only when the selection equals Side.LEFT; any
                // other selection, null included, gives "email". A null setting makes toString()
                // throw, and nothing after it runs.
                AnalyticsProperty[] properties = new AnalyticsProperty[]{
                        new AnalyticsProperty("Field Setting - ID", pesActivity.citizenSettings.id.toString().toLowerCase()),
                        new AnalyticsProperty("Field Setting - Categories", pesActivity.citizenSettings.categories.toString().toLowerCase()),
                        new AnalyticsProperty("Field Setting - Description", pesActivity.citizenSettings.description.toString().toLowerCase()),
                        new AnalyticsProperty("Field Req - First", pesActivity.citizenSettings.requireFirstName),
                        new AnalyticsProperty("Field Req - Middle", pesActivity.citizenSettings.requireMiddleName),
                        new AnalyticsProperty("Field Req - Last", pesActivity.citizenSettings.requireLastName),
                        new AnalyticsProperty("Field Req - Dob", pesActivity.citizenSettings.requireDateOfBirth),

                        new AnalyticsProperty("Field Used - ID", !pesActivity.idRow.getValue().isEmpty()),
                        new AnalyticsProperty("Field Used - Categories", !pesActivity.categoryRow.getCategories().isEmpty()),
                        new AnalyticsProperty("Field Used - Description", !pesActivity.descriptionRow.getValue().isEmpty()),
                        new AnalyticsProperty("Field Used - First", !pesActivity.firstNameRow.getValue().isEmpty()),
                        new AnalyticsProperty("Field Used - Middle", !pesActivity.middleNameRow.getValue().isEmpty()),
                        new AnalyticsProperty("Field Used - Last", !pesActivity.lastNameRow.getValue().isEmpty()),
                        new AnalyticsProperty("Field Used - Dob", !pesActivity.dobRow.getValue().isEmpty()),

                        new AnalyticsProperty("Field Len - Description", pesActivity.descriptionRow.getValue().length()),

                        new AnalyticsProperty("Field Val - Store Info", pesActivity.keepInfoRow.getValue()),
                        new AnalyticsProperty("Field Val - Delivery Method", OptionSelectorFieldRow.Side.LEFT .equals(pesActivity.typeSelector.getSelected())? "phone" : "email")
                };

                pesActivity.analytics.track("Invite Sent", Arrays.asList(properties));
                // previousId and previousCategories are read from the rows before clearForm()
                // runs, so they hold the values of the invite just tracked. The categories go
                // through AppUtils.asArrayList.
                pesActivity. previousId = pesActivity.idRow.getValue();
                pesActivity. previousCategories = AppUtils.asArrayList(pesActivity.categoryRow.getCategories());
                pesActivity. clearForm();
                // 10213 is the request code this activity gets back with SendAnotherActivity's
                // result.
                pesActivity.startActivityForResult(new Intent(pesActivity, SendAnotherActivity.class), 10213);
                break;
            }
            case 2: {
                SettingsActivity settingsActivity = (SettingsActivity) target;
                // Lifecycle states are ordered, so compareTo(STARTED) >= 0 holds only for STARTED
                // and RESUMED. In any earlier or later state the refresh is skipped, not deferred.
                if (settingsActivity.getLifecycle().getCurrentState().compareTo(Lifecycle.State.STARTED) >= 0) {
                    settingsActivity.updateAccountInfo();
                }
                break;
            }
            case 3: {
                EvidencePlaybackView playbackView = (EvidencePlaybackView) target;
                playbackView.log.debug("hideControlsRunnable:run()");
                // A detached view logs the run but gets no animation, and controlsVisible stays as
                // it was.
                if (playbackView.isAttached) {
                    playbackView.log.debug("hideControlsAnimated()");
                    playbackView.controlsOverlay.startAnimation(playbackView.fadeOutAnimation);
                    playbackView.controlsVisible = true;
                }
                break;
            }
            case 0: {

                UploadHandler uploadHandler = (UploadHandler) target;

                // Logs the state still stored in the handler, the one this run is about to
                // replace.
                uploadHandler.log.trace("stateNext() {}", uploadHandler.state.getUploadState());

                JesterState state;

                // take the next queued state
                synchronized (uploadHandler.stateQueue) {
                    // Takes the oldest entry under the queue's lock. List.remove(0) throws
                    // IndexOutOfBoundsException on an empty queue, so each run needs a state
                    // already queued.
                    state = uploadHandler.stateQueue.remove(0);
                }

                uploadHandler.log.debug("state queue returned " + state);

                //if the cancel request came after complete, ignore the cancel.
                if (state instanceof JesterState.Cancelling && uploadHandler.evidenceCompleted) {
                    uploadHandler.log.warn("cancel request came through but upload completed, ignore cancel request");
                    if (uploadHandler.stateQueue.size() > 0) {
                        break;
                    }
                    uploadHandler.log.info("nothing more to process, must continue cancel with complete=true");
                }

                // The state is stored before publishing and before its step runs, so listeners and
                // the step both see it as current.
                uploadHandler.state.setUploadState(state);

                // Cancelled, Failed and Complete each end in quit() below. active is cleared
                // before publishing, so listeners get the final state and the inactive flag
                // together.
                if (uploadHandler.state.getUploadState() instanceof JesterState.Cancelled || uploadHandler.state.getUploadState() instanceof JesterState.Failed || uploadHandler.state.getUploadState() instanceof JesterState.Complete) {
                    uploadHandler.state.setActive(false);
                }

                uploadHandler.publishState(uploadHandler.state);

                try {
                    // Lets the IOException and InterruptedException handlers compile; the calls below may throw them undeclared.
                    if (false) {
                        throw (InterruptedException) null;
                    } else if (false) {
                        throw (IOException) null;
                    }
                    // A state of a type not listed here is still stored and published but runs no
                    // step. Uninitialized throws IllegalStateException, which neither catch
                    // handles, so it leaves run().
                    if (state instanceof JesterState.Uninitialized) {
                        throw new IllegalStateException("invalid state, Uninitialized");
                    } else if (state instanceof JesterState.FetchingState) {
                        uploadHandler.getEvidenceAndResume();
                    } else if (state instanceof JesterState.Restarting) {
                        // Data-carrying states hand their fields to the step: the evidence id
                        // here, the block number for WritingBlock, and the minimum timestamp and
                        // restart flag for Awaiting.
                        JesterState.Restarting restarting = (JesterState.Restarting) state;
                        uploadHandler.cancelEvidenceForRestart(restarting.getEvidenceId());
                    } else if (state instanceof JesterState.CreatingEvidence) {
                        uploadHandler.createEvidence();
                    } else if (state instanceof JesterState.AttachingFile) {
                        uploadHandler.attachFile();
                    } else if (state instanceof JesterState.WritingBlock) {
                        JesterState.WritingBlock writingBlock = (JesterState.WritingBlock) state;
                        uploadHandler.writeBlock(writingBlock.getBlockNumber());
                    } else if (state instanceof JesterState.Awaiting) {
                        JesterState.Awaiting awaiting = (JesterState.Awaiting) state;
                        uploadHandler.await(awaiting.getMinTimestamp(), awaiting.getShouldRestart());
                    } else if (state instanceof JesterState.CompletingFile) {
                        uploadHandler.completeFile();
                    } else if (state instanceof JesterState.CompletingEvidence) {
                        uploadHandler.completeEvidence();
                    } else if (state instanceof JesterState.Cancelling) {
                        uploadHandler.cancelUpload((JesterState.Cancelling) state);
                    } else if (state instanceof JesterState.Cancelled) {
                        // The three terminal branches log and then quit(). Cancelled logs the
                        // handler's cancellation exception and Failed logs its failure reason,
                        // both at error level; Complete logs at debug.
                        CancellationException exception = uploadHandler.getCancellationException();
                        uploadHandler.log.error("onFailure()", exception);
                        uploadHandler.quit();
                    } else if (state instanceof JesterState.Failed) {
                        JesterState.Failed failed = (JesterState.Failed) state;
                        uploadHandler.log.error("onFailure()", failed.getFailureReason());
                        uploadHandler.quit();
                    } else if (state instanceof JesterState.Complete) {
                        uploadHandler.log.debug("onComplete()");
                        uploadHandler.quit();
                    }
                } catch (IOException ex) {
                    // An IOException from any step goes to handleError along with lastRequestName
                    // as the handler last set it.
                    uploadHandler.handleError(ex, uploadHandler.lastRequestName);
                    break;
                } catch (InterruptedException ex) {
                    // An interrupt first logs the quitting and cancelling flags, then takes the
                    // same handleError path as an IOException.
                    uploadHandler.log.debug("interrupted, quitting: " + uploadHandler.quitting + " cancelling: " + uploadHandler.cancelling);
                    uploadHandler.handleError(ex, uploadHandler.lastRequestName);
                }

                break;
            }
        }

    }
}
