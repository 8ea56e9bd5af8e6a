package com.alnolix.pclservice;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * This is the base class of PCL binders.
 * <p>
 * <p>This binder is able to store the {@link PclService} instance that allows to access the
 * communication channel with the POS for a specific purpose like transactions.</p>
 */
public class PclBinder extends Binder {
   /**
    * This is the {@link PclService} instance referenced for a specific use like transactions.
    */
   private WeakReference<PclService> service;

   /**
    * Create a binder which stores a reference to a PclService.
    *
    * @param pclService a reference to the PclService that will be retrievable through {@link PclBinder#getService()} by the activity.
    */
   public PclBinder(PclService pclService) {
      // The reference is weak so a bound client cannot keep the service alive.
      this.service = new WeakReference<>(pclService);
   }

   /**
    * Get the stored {@link PclService} reference.
    * <p>This is a door to call the {@link PclService} object.</p>
    *
    * @return the {@link PclService} instance previously created when binding this binder.
    */
   public PclService getService() {
      // This returns null once the service has been collected.
      return service.get();
   }
}
