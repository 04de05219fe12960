/*
 * Adds a lecture to the user's agenda or removes it, off the main thread, then updates the
 * lecture's stored status, the row's agenda icon and the list. The caller passes the requested
 * status (1 adds, any other value removes) and executes the task. doInBackground makes the remote
 * update and turns any exception into a null result. onPostExecute treats null as failure: it
 * shows the icon for the state before the request along with the failure toast. On success it
 * shows the status the server returned.
 */
package com.dalnobex.event.ui.agenda;

import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalnobex.event.R;
import com.dalnobex.event.dao.model.agenda.RegistrationLecture;
import com.dalnobex.event.dao.model.session.LectureDetail;
import com.dalnobex.event.dao.remote.MyAgendaDownload;
import com.dalnobex.event.helper.mvp.IDataManager;
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;

public class UpdateAgendaTask extends AsyncTask<Integer, Void, RegistrationLecture> {

    private final String successMessage;
    private final String failureMessage;
    private final WeakReference<ImageView> imgAgenda;
    private final BaseRecyclerViewAdapter baseRecyclerViewAdapter;
    private final LectureDetail lectureDetail;
    private final int lectureId;
    private final int status;
    private final MyAgendaDownload agendaDownload;

    /**
     * status 1 selects the "added" messages and every other value the "removed" ones; for example,
     * 0 gives "Lecture removed from your agenda".
     */
    public UpdateAgendaTask(@NotNull LectureDetail lectureDetail, int lectureId, int status, @NotNull ImageView imgAgenda, @NotNull IDataManager dataManager, @NotNull BaseRecyclerViewAdapter<?, ?> baseRecyclerViewAdapter) {
        this.lectureDetail = lectureDetail;
        // Held weakly so a pending request does not keep the row's view alive. If it is gone, only
        // the status update and the adapter refresh run.
        this.imgAgenda = new WeakReference<>(imgAgenda);
        this.lectureId = lectureId;
        this.status = status;
        this.agendaDownload = new MyAgendaDownload(dataManager);
        failureMessage = (status == 1) ? "Failed lecture added to your agenda" : "Failed lecture removed from your agenda";
        successMessage = (status == 1) ? "Lecture added to your agenda" : "Lecture removed from your agenda";
        this.baseRecyclerViewAdapter = baseRecyclerViewAdapter;
    }


    @Override
    protected RegistrationLecture doInBackground(Integer... integers) {
        RegistrationLecture registrationLecture = null;
        try {
            // Any exception, including a network failure, leaves the result null, and
            // onPostExecute then takes the failure path.
            registrationLecture = agendaDownload.updateAgenda(lectureId, status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return registrationLecture;

    }

    @Override
    protected void onPostExecute(RegistrationLecture registrationLecture) {
        super.onPostExecute(registrationLecture);
        if (registrationLecture != null) {
            // The server's status, not the requested one, is stored on the lecture so the
            // adapter refresh below shows it.
            RegistrationLecture regLecture= lectureDetail.getRegistrationLecture();
            // A lecture with no registration record keeps nothing, but the icon and toast still
            // follow the server result.
            if(regLecture!=null){
                regLecture.setStatus(registrationLecture.getStatus());
            }
        }
        ImageView view = imgAgenda.get();
        if (view != null) {
            if (registrationLecture != null) {
                // This local variable shadows the field.
                int status = registrationLecture.getStatus();
                onUpdateAgendaStatus(view, status);
                Toast.makeText(view.getContext(), successMessage, Toast.LENGTH_SHORT).show();
            } else {
                // This status is the field; the icon shows the state before the request, as the
                // call failed.
                onUpdateAgendaStatus(view, status == 1 ? 0 : 1);
                Toast.makeText(view.getContext(), failureMessage, Toast.LENGTH_SHORT).show();
            }
        }
        // Runs on both success and failure, and even when the icon view is gone, so the list
        // redraws from lectureDetail.
        baseRecyclerViewAdapter.notifyDataSetChanged();
    }

    private void onUpdateAgendaStatus(ImageView view, int status) {
        if (view != null) {
            // Only 1 shows the added icon; for example, a server status of 0 after a removal shows
            // the add icon again.
            if (status == 1) {
                view.setImageDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.ic_added_agenda_svg));
            } else {
                view.setImageDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.ic_add_agenda_svg));
            }
        }
    }
}
