/*
 * Singleton bean that shows short and long toasts from the injected context. displayShort reuses
 * one toast created after injection, so a new message replaces the one it already holds. The Keep
 * variants create a fresh toast on each call, so earlier messages are not overwritten.
 */
package pl.telraria.utils;

import android.content.Context;
import android.widget.Toast;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class ToastUtils
{
    @RootContext
    Context context;
    Toast toast;

    @AfterInject
    void setup()
    {
        // Created with empty text, which displayShort fills in before each show.
        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }

    public void displayShort(String message)
    {
        toast.setText(message);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public void displayShortAndKeep(String message)
    {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void displayLongAndKeep(String message)
    {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
