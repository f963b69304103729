package valrador.stereo.gleswapper;

parcelable SPDProfile;
