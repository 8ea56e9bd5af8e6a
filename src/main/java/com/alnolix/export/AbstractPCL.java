/*
 * Empty abstract Android Service base class that PCLIAE87 extends.
 */
package com.alnolix.export;

import android.app.Service;

public abstract class AbstractPCL extends Service {}
