// Stand-in for the Tune SDK: the user's gender.
package com.tune;

public enum TuneGender {
    MALE, FEMALE
}
