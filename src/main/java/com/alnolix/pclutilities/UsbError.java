package com.alnolix.pclutilities;

import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import unnamed.Pair;

/**
 * Cette classe permet d'écouter les Error survenant sur l'usb
 */
public class UsbError {

    /**
     * The PCLUTIL tag prefix is what ThreadFilePclLogListener uses to route messages to the
     * PclUtilities file.
     */
    private static final String TAG = "PCLUTIL_2.20.00-" + UsbError.class.getSimpleName();
    /**
     * Equivalent à un écouteur d'évènement.
     * Permet d'intercepter le changement d'état provenant de l'USB.
     */
    public static abstract class EventListener implements PropertyChangeListener {
        /**
         * Gestionnaire d'événements.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        /**
         * Modification de l'erreur survenant sur l'USB.
         *
         * @param event L'événement.
         */
        public void onUsbErrorEvent(Event event) {
            onUsbErrorEvent(event.getType(), event.getDevice(), event.getMessage());
        }

        /**
         * Empty by default; subclasses override whichever overload suits them.
         */
        public void onUsbErrorEvent(Type type, UsbDevice device, String message) {
        }

        /* (non-Javadoc)
         * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
         */
        @Override
        public final void propertyChange(final PropertyChangeEvent evt) {
            // Delivery is posted to the main looper, so listeners always run on the UI thread,
            // even when the error is raised elsewhere.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The new value is always an Event, since setInfo only fires Event values.
                    onUsbErrorEvent((Event) evt.getNewValue());
                }
            });
        }
    }

    /**
     * Type des erreur connues surve,ant sur l'USB.
     */
    public enum Type {
        USB_NO_ERROR,
        USB_HAS_NOT_PERMISSION,
        USB_CAN_NOT_READ,
        USB_NO_RESPONSE,
        USB_RESPONSE_TOO_LONG
    }

    /**
     * Classe structurant un état d'erreur USB.
     */
    public static class Event extends Pair<Type, Pair<UsbDevice, String>> {

        /**
         * Construire l'évènement.
         *
         * @param type    Le type d'erreur.
         * @param device  Le périphérique.
         * @param message Le message d'erreur.
         */
        public Event(Type type, UsbDevice device, String message) {
            super(type, new Pair<UsbDevice, String>(device, message));
        }

        /**
         * Obtenir le périphérique concerné par l'erreur survenue et enregistrée dans cet évènement.
         *
         * @return Le périphérique concerné.
         */
        public UsbDevice getDevice() {
            return this.second.first;
        }

        /**
         * Obtenir le message d'erreur associé au périphérique passé en entrée.
         *
         * @return Le message correspond à l'erreur.
         */
        public String getMessage() {
            return this.second.second;
        }

        /**
         * Obtenir le type de l'erreur survenue.
         *
         * @return Le type de l'erreur survenue.
         */
        public Type getType() {
            return this.first;
        }

    }

    /**
     * Permet d'envoyer des informations à l'écouteur.
     */
    private PropertyChangeSupport mPropertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Etat actuel du l'USB.
     */
    private Event mEvent = null;

    /**
     * Constructeur par défaut.
     */
    public UsbError() {
        // Starts with a no-error state so getInfo never returns null before the first error.
        mEvent = new Event(Type.USB_NO_ERROR, null, null);
    }

    /**
     * Ajouter un écouteur sur les erreurs USB.
     *
     * @param listener Le nouvel écouteur.
     */
    public void addEventListener(EventListener listener) {
        mPropertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Obtenir le dernier événement.
     * @return Le dernier événement.
     */
    public Event getInfo() {
        return mEvent;
    }

    /**
     * Enlever un écouteur sur les erreur USB.
     * @param listener L'écouteur à retirer.
     */
    public void removeEventListener(EventListener listener) {
        mPropertyChangeSupport.removePropertyChangeListener(listener);
    }

    public void setInfo(Event value) {
        Event old = mEvent;
        mEvent = value;
        // PropertyChangeSupport skips firing when old and new are equal and non-null, so repeating
        // the same event may not notify listeners, depending on Pair equality.
        mPropertyChangeSupport.firePropertyChange("error", old, value);
    }

    /**
     * Envoyer l'information concernant l'erreur.
     *
     * @param type    Type de l'erreur survenue.
     * @param device  Le périphérique.
     * @param message Le message d'erreur associé.
     */
    public void setInfo(Type type, UsbDevice device, String message) {
        Event event = new Event(type, device, message);
        setInfo(event);
    }
}
