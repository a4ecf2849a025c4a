// Stand-in for Google Play services' OnFailureListener: called with a Task's exception when it fails.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnFailureListener {
    void onFailure(@NonNull Exception e);
}
