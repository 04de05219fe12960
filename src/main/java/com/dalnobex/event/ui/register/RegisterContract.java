package com.dalnobex.event.ui.register;

import com.dalnobex.event.helper.mvp.IBasePresenter;
import com.dalnobex.event.helper.mvp.IBaseView;

/**
 * MVP contract pairing the registration view callbacks with the presenter that starts registration
 * through doRegister.
 */
public interface RegisterContract
{
    interface View extends IBaseView
    {
        /**
         * Handle register response
         * @param response server response message
         */
        void registerResponse(String response);

        /**
         * Show error message
         * @param message error message
         */
        void showErrorMessage(String message);
    }

    interface Presenter extends IBasePresenter<View>
    {
        void doRegister(int type, String userId);
    }
}
