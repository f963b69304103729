package valrador.store.service;

import valrador.stereo.gleswapper.SPDProfile;

interface ISPDService4Game {
    String getStoreName();
    SPDProfile getSPDProfile(String packageName);
}
