/*
 * Stand-in for the empcomm-combined measurement library that ExApplication loads with
 * System.loadLibrary. The app calls no native method of it; this empty library lets the load
 * succeed on this machine. src/build/android-res.sh builds it into target/native.
 */
int empcomm_stand_in;
