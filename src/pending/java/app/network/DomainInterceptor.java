package app.network;

import app.login.AuthManager;

import p3.c_2;

import vh.a0_2;
import vh.e0_2;
import vh.u_2;
import vh.v_2;

public class DomainInterceptor implements v_2 {
    private static final String BASE_URL_OVERRIDE = "X-__DOMAIN_OVERRIDE__";
    private static final String HOST_PLACEHOLDER = "agency__domain__placeholder";
    private static final String AGENCY_ID_PLACEHOLDER = "agency__id__placeholder";

    public AuthManager settings;

    public DomainInterceptor(AuthManager settings) {
        this.settings = settings;
    }

    @Override
    public e0_2 a(v_2.a_2 chain) {
        a0_2 req = chain.h();
        u_2 url = req.b;

        // A per-request header overrides the stored agency domain; it is stripped before the
        // request goes on.
        String override = req.b(BASE_URL_OVERRIDE);

        String domain = override == null ? settings.getAgencyDomain() : override;
        if (override != null) {
            // the override header is only meant for this interceptor
            a0_2.a_2 builder = new a0_2.a_2(req);
            builder.e(BASE_URL_OVERRIDE);
            req = builder.b();
        }

        // The host is replaced only when it is the placeholder and c_2.e(domain) is false.
        if (url.e.equals(HOST_PLACEHOLDER) && !c_2.e(domain)) {
            u_2.a_2 urlBuilder = url.f();
            urlBuilder.c(domain);
            url = urlBuilder.a();
            // Built from req, so the header removal above is kept.
            req = new a0_2(url, req.c, req.d, req.e, req.f);
        }

        String path = url.b();
        // Every occurrence of the placeholder becomes the agency id.
        if (path.contains(AGENCY_ID_PLACEHOLDER)) {
            u_2.a_2 urlBuilder = url.f();
            String pathT = path.replace(AGENCY_ID_PLACEHOLDER, settings.getAgencyId());
            // A path that lacks its leading slash after substitution is rejected.
            if (!pathT.startsWith("/")) {
                throw new IllegalArgumentException("unexpected encodedPath: " + pathT);
            }
            urlBuilder.g(pathT, 0, pathT.length());
            url = urlBuilder.a();
            req = new a0_2(url, req.c, req.d, req.e, req.f);
        }

        return chain.a(req);
    }
}
