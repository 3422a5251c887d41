/* Empty: System.loadLibrary("glues") of the AR engine stand-in needs a library to load. */
