#!/usr/bin/env python3
"""Stand-in for the app's backend: the one farm-service API that the app calls under many placeholder
hosts (see stubs/hosts). Written from the app's callers (the screens' requests and the beans they parse),
Python 3 standard library only. Data lives in memory, seeded at start from seed.json beside this file,
and is changed by the calls. It routes by path; the host does not matter.

  server.py --make-certs DIR        make DIR/server.pem + DIR/server.key (self-signed, subjectAltName =
                                    every host in stubs/hosts) and DIR/truststore.p12 (PKCS12, storepass
                                    "changeit"), then exit; skipped when they exist
  server.py --certdir DIR --log F   serve HTTPS on 127.0.0.1:443 and plain HTTP on 127.0.0.1:80 (same
                                    routes) until the parent process dies or SIGTERM; log each request
                                    (method, path, status) and each issued verification code to F
The setting that points the app (JVM) at it: -Djdk.net.hosts.file=stubs/hosts and
-Djavax.net.ssl.trustStore=DIR/truststore.p12 (readable without a trustStorePassword).

Answers are DRF-like: lists are {count, next, previous, results}, cut by page/size when the caller sends
them; errors are {"detail": ...} with 400/404; creates answer 201, deletes 204. Times are ISO-8601 UTC
strings; a time sent without a zone is taken as China time (UTC+8), as the app shows times +8 h. Money is
int fen, except farm-supply prices (yuan strings, shown as sent). Passwords are what the app sends: every
2nd hex char of SHA-1(password). Every request needs an "authentication" header (else 401) except the
test hooks, GETs of stored files, PUT uploads and /agreement/ (opened in a WebView).

File storage (the COS stand-in): PUT /<bucket>/<path> stores the body; GET /<bucket>/<path> (on port 80,
as the app asks for "http://" + accessUrl) serves it. Seed images named in seed.json are made at start.

TEST-ONLY HOOKS (no part of the real API):
  GET  /_stub/code?phone=P[&type=T]   the last verification code issued to P (for type T), plain text
  POST /_stub/version {"version": "1.1", "url": "..."}   change what the app-version check answers
                                      (seeded equal to the app's versionName "1.0": no update dialog)
"""
import argparse, hashlib, json, os, random, re, signal, ssl, struct, subprocess, sys, threading, time
import traceback, zlib
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
UTC, CN = timezone.utc, timezone(timedelta(hours=8))
LOCK = threading.RLock()
DB, FILES, CODES, LAST = {}, {}, {}, {}
LOGF = None
CODE_TYPES = ('USER_REGISTER', 'USER_CHANGE_PASSWORD', 'USER_CHANGE_CELLPHONE')


class Bad(Exception):
    def __init__(self, msg, status=400):
        Exception.__init__(self, msg)
        self.status = status


def log(msg):
    f = LOGF or sys.stderr
    f.write(time.strftime('%H:%M:%S ') + msg + '\n')
    f.flush()


# ---------- small helpers ----------

def now():
    return datetime.now(UTC)


def iso(dt):
    return dt.astimezone(UTC).strftime('%Y-%m-%dT%H:%M:%SZ') if dt else None


def ptime(s):
    if s in (None, ''):
        return None
    try:
        dt = datetime.fromisoformat(str(s).strip().replace('Z', '+00:00'))
    except ValueError:
        raise Bad('bad time: %s' % s)
    return dt if dt.tzinfo else dt.replace(tzinfo=CN)


def to_int(v, default=None):
    try:
        return int(float(v))
    except (TypeError, ValueError):
        if default is None:
            raise Bad('not a number: %r' % (v,))
        return default


def truthy(v):
    return str(v).lower() in ('1', 'true', 'yes')


def derive(pw):
    """The password as the app sends it (LoginAct/RegistAct): every 2nd char of the SHA-1 hex."""
    return hashlib.sha1(pw.encode('utf-8')).hexdigest()[::2]


def get(table, id, required=True):
    for r in DB[table]:
        if id is not None and str(r['id']) == str(id):
            return r
    if required:
        raise Bad('%s %s not found' % (table, id), 404)
    return None


def new_id(table):
    return max([r['id'] for r in DB[table]] or [0]) + 1


def need(b, *keys):
    for k in keys:
        if b.get(k) in (None, ''):
            raise Bad('%s is required' % k)


def paged(rows, q, out=lambda r: r):
    rows = list(rows)
    page, size = 1, len(rows) or 1
    if q.get('page') or q.get('size'):
        page, size = max(1, to_int(q.get('page'), 1)), max(1, to_int(q.get('size'), 20))
    part = rows[(page - 1) * size: page * size]
    return {'count': len(rows), 'next': '?page=%d' % (page + 1) if page * size < len(rows) else None,
            'previous': '?page=%d' % (page - 1) if page > 1 else None, 'results': [out(r) for r in part]}


def png(name, w=96, h=72):
    """A plain coloured PNG standing in for a seeded picture."""
    c = hashlib.md5(name.encode()).digest()[:3]
    raw = b''.join(b'\0' + bytes(c) * w for _ in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def load_seed(path):
    t = now()

    def fix(v):
        if isinstance(v, dict):
            return {k: fix(x) for k, x in v.items()}
        if isinstance(v, list):
            return [fix(x) for x in v]
        if isinstance(v, str):
            m = re.fullmatch(r'@(-?\d+)', v)   # "@-30" = 30 days before start
            if m:
                return iso(t + timedelta(days=int(m.group(1))))
            for p in re.findall(r'http://cos\.example(/[^;\s]+\.png)', v):
                FILES[p] = ('image/png', png(p))
        return v
    with open(path, encoding='utf-8') as f:
        DB.update(fix(json.load(f)))
    for u in DB['users']:
        u['password'] = derive(u['password']) if u.get('password') else None
    for n in DB['news']:
        FILES[urlsplit(n['web_address']).path] = ('text/html; charset=utf-8', (
            '<html><head><meta charset="utf-8"><title>%s</title></head><body><h3>%s</h3>%s</body></html>'
            % (n['title'], n['title'], n.pop('body', ''))).encode('utf-8'))


# ---------- shapes the callers read ----------

def user_out(u):
    return {'id': u['id'], 'username': u.get('username', ''), 'avatar': u.get('avatar', ''),
            'gender': u.get('gender', 1), 'cellphone_no': u.get('cellphone_no', ''), 'utype': u.get('utype', 0)}


def villages_of(u):
    return [v for v in DB['villages'] if u and (u['utype'] == 3 or v.get('agent') == u['id'])]


def agent_out(u):
    return {'id': u['id'], 'username': u['username'], 'avatar': u.get('avatar', ''), 'duty': u.get('duty', ''),
            'intro': u.get('intro', ''), 'cellphone_no': u.get('cellphone_no', ''),
            'villages': [{'id': v['id'], 'name': v['name'], 'farmer_cnt': len(farmers_in(v))}
                         for v in villages_of(u)]}


def farmers_in(v):
    return [f for f in DB['farmers'] if f['village_id'] == v['id']]


FARMER_KEYS = {'name': '', 'gender': 1, 'avatar': '', 'identification_no': '', 'address': '', 'cellphone_no': '',
               'telephone_no': '', 'ftype': 0, 'pop': 0, 'labor': 0, 'size': 0, 'cap': 0, 'contract': '',
               'environment': '', 'feed': '', 'village_id': 0, 'location': {'lat': 0.0, 'lon': 0.0}}


def order_size(f):
    """Pigs the farmer is raising, plus pigs reserved from the farmer and not yet handed over."""
    n = len([p for p in DB['pigs'] if p['farmer'] == f['id'] and p['status'] < 5])
    return n + len([i for o in DB['orders'] if o['status'] != 1 for i in o['items']
                    if not i.get('pig') and i.get('farmer') == f['id']])


def farmer_age(f):
    m = re.fullmatch(r'\d{6}(\d{4})(\d\d)(\d\d)\d{3}[\dXx]', f.get('identification_no') or '')
    if not m:
        return f.get('age', 0)
    y, mo, d = map(int, m.groups())
    t = now().astimezone(CN)
    return t.year - y - ((t.month, t.day) < (mo, d))


def farmer_out(f):
    d = {k: f.get(k, v) for k, v in FARMER_KEYS.items()}
    v = get('villages', f['village_id'], False) or {}
    a = get('users', f.get('agent_id'), False) or {}
    d.update(id=f['id'], age=farmer_age(f), order_size=order_size(f), agent_id=a.get('id', 0),
             agent__username=a.get('username', ''), agent={'id': a.get('id', 0), 'username': a.get('username', '')},
             village={'id': v.get('id', 0), 'name': v.get('name', '')},
             full_address=v.get('address', '') + d['address'])
    return d


def pig_village(p):
    f = get('farmers', p['farmer'], False)
    return f and f['village_id']


def pig_agent(p):
    f = get('farmers', p['farmer'], False)
    return f and f.get('agent_id')


def procs_of(p):
    return sorted([x for x in DB['procedures'] if x['pig'] == p['id']], key=lambda x: x['procedure_time'], reverse=True)


def examined(p):
    """An inspection recorded in this (China) month."""
    month = now().astimezone(CN).strftime('%Y-%m')
    return any(ptime(x['procedure_time']).astimezone(CN).strftime('%Y-%m') == month for x in procs_of(p))


def village_out(v):
    ps = [p for p in DB['pigs'] if pig_village(p) == v['id'] and p['status'] < 5]
    n = len(farmers_in(v))
    return {'id': v['id'], 'name': v['name'], 'image': v.get('image', ''), 'address': v.get('address', ''),
            'location': v.get('location', {'lat': 0.0, 'lon': 0.0}), 'agent_id': v.get('agent', 0),
            'farmer_cnt': n, 'farmer_count': n, 'pig_count': len(ps),
            'monthly_not_examined_pig_count': len([p for p in ps if p['status'] == 4 and not examined(p)])}


def proc_out(x):
    return dict(x)


def pig_out(p):
    f = get('farmers', p['farmer'], False)
    u = get('users', p.get('user'), False)
    a = get('users', f and f.get('agent_id'), False) or {}
    c = get('categories', p.get('category'), False) or {}
    procs = procs_of(p)
    b = ptime(p.get('birthday'))
    return {'id': p['id'], 'uuid': p.get('uuid', ''), 'etag': p.get('etag', ''), 'status': p['status'],
            'created': p.get('created'), 'birthday': p.get('birthday'), 'slaughtered': p.get('slaughtered'),
            'piglet_price': p.get('piglet_price', 0), 'age': max(0, (now() - b).days) if b else 0,
            'monthly_examined': examined(p), 'purchaser_customer_type': u['utype'] if u else 0,
            'farmer': farmer_out(f) if f else None,
            'user': {'id': u['id'], 'username': u['username'], 'avatar': u.get('avatar', '')} if u else
                    {'id': 0, 'username': '', 'avatar': ''},
            'agent': {'id': a.get('id', 0), 'username': a.get('username', ''), 'avatar': a.get('avatar', ''),
                      'duty': a.get('duty', '')},
            'category': {'id': c.get('id', 0), 'name': c.get('name', ''), 'img': c.get('img', '')},
            'procedures': [proc_out(x) for x in procs], 'latest_procedure': proc_out(procs[0]) if procs else None,
            'videos': p.get('videos', [])}


def find_pig(key):
    """By id, or by trace code (uuid): AddContentAct and FeedEvaluateAct send the trace code."""
    for p in DB['pigs']:
        if str(p['id']) == str(key) or (p.get('uuid') and p['uuid'] == str(key)):
            return p
    raise Bad('pig %s not found' % key, 404)


def order_out(o):
    items = []
    for it in o['items']:
        p = get('pigs', it.get('pig'), False)
        if p:
            d = pig_out(p)
        else:   # reserved, not yet matched to a pig: status 0 "正在对接村民"
            f = get('farmers', it.get('farmer'), False)
            a = get('users', f and f.get('agent_id'), False) or {}
            d = {'id': 0, 'uuid': '', 'status': 0, 'age': 0, 'slaughtered': None, 'farmer': f and farmer_out(f),
                 'agent': {'id': a.get('id', 0), 'username': a.get('username', ''), 'avatar': a.get('avatar', '')}}
        f = d['farmer'] or {}
        d.update(price=it['price'], village={'id': f.get('village_id', 0)})
        items.append(d)
    dl = get('deliveries', o.get('delivery_id'), False)
    d = {k: v for k, v in o.items() if k not in ('items', 'delivery_id')}
    d.update(items=items, delivery_id=o.get('delivery_id'),
             delivery=dl and {k: dl[k] for k in ('id', 'name', 'cellphone_no', 'address')})
    return d


def delivery_out(d):
    return {k: d[k] for k in ('id', 'name', 'cellphone_no', 'address', 'is_primary')}


def res_out(r):
    return dict(r)


def res_order_out(o):
    r = get('resources', o['agricultural_resource'], False) or {}
    f = get('farmers', o['farmer'], False) or {}
    d = dict(o)
    d.update(total_price='%.2f' % (float(r.get('price', 0)) * o['count']), agricultural_resource_info=r,
             farmer_info={'id': f.get('id', 0), 'name': f.get('name', '')})
    return d


# ---------- users, codes, addresses ----------

def user_by_phone(phone):
    return next((u for u in DB['users'] if phone and u.get('cellphone_no') == phone), None)


def h_code(r):
    phone, typ = r.b.get('cellphone_no', ''), r.b.get('type', '')
    if not re.fullmatch(r'1\d{10}', phone):
        raise Bad('bad phone number')
    if typ not in CODE_TYPES:
        raise Bad('bad type')
    known = user_by_phone(phone)
    if typ == 'USER_CHANGE_PASSWORD' and not known:
        raise Bad('no user with this phone')
    if typ != 'USER_CHANGE_PASSWORD' and known:
        raise Bad('phone already in use')
    code = '%06d' % random.randrange(10 ** 6)
    CODES[(phone, typ)] = LAST[phone] = code
    log('CODE %s %s %s' % (phone, typ, code))
    return {'cellphone_no': phone, 'type': typ}


def h_code_check(r):
    if r.b.get('verification_code') and r.b['verification_code'] in [
            CODES.get((r.b.get('cellphone_no'), t)) for t in CODE_TYPES]:
        return {'cellphone_no': r.b['cellphone_no']}
    raise Bad('wrong verification code')


def use_code(phone, typ, code):
    if not code or CODES.get((phone, typ)) != str(code):
        raise Bad('wrong verification code')
    del CODES[(phone, typ)]


def h_register(r):
    b = r.b
    need(b, 'cellphone_no', 'username', 'password', 'verification_code')
    phone = str(b['cellphone_no'])
    if user_by_phone(phone):
        raise Bad('phone already registered')
    use_code(phone, 'USER_REGISTER', b['verification_code'])
    u = {'id': new_id('users'), 'utype': 0, 'username': str(b['username']), 'cellphone_no': phone,
         'gender': to_int(b.get('gender'), 1), 'avatar': b.get('avatar') or '', 'password': str(b['password']).lower()}
    DB['users'].append(u)
    return 201, user_out(u)


def h_login(r, kind):
    b = r.b
    if kind == '1':
        u = user_by_phone(b.get('cellphone_no'))
        if not u or not u['password'] or u['password'] != str(b.get('password', '')).lower():
            raise Bad('wrong phone or password')
        return user_out(u)
    need(b, 'open_id')   # WeChat: the user of this open_id, made at first login
    u = next((x for x in DB['users'] if x.get('open_id') == b['open_id']), None)
    if not u:
        u = {'id': new_id('users'), 'utype': 0, 'open_id': b['open_id'], 'username': b.get('username') or '',
             'avatar': b.get('avatar') or '', 'gender': to_int(b.get('gender'), 1), 'cellphone_no': '',
             'password': None}
        DB['users'].append(u)
    return user_out(u)


def h_forget(r):
    """Password reset (API.forgetPassword, sent by ForgetAct)."""
    b = r.b
    need(b, 'cellphone_no', 'password', 'verification_code')
    u = user_by_phone(b['cellphone_no'])
    if not u:
        raise Bad('no user with this phone', 404)
    use_code(u['cellphone_no'], 'USER_CHANGE_PASSWORD', b['verification_code'])
    pw = str(b['password']).lower()
    u['password'] = pw if re.fullmatch(r'[0-9a-f]{20}', pw) else derive(str(b['password']))
    return user_out(u)


def h_user(r, uid):
    u = get('users', uid)
    if r.m in ('PUT', 'PATCH'):
        for k in ('username', 'avatar'):
            if r.b.get(k) is not None:
                u[k] = str(r.b[k])
        if r.b.get('gender') is not None:
            u['gender'] = to_int(r.b['gender'])
    return user_out(u)


def h_user_phone(r, uid):
    u = get('users', uid)
    need(r.b, 'cellphone_no', 'verification_code')
    phone = str(r.b['cellphone_no'])
    if user_by_phone(phone) not in (None, u):
        raise Bad('phone already in use')
    use_code(phone, 'USER_CHANGE_CELLPHONE', r.b['verification_code'])
    u['cellphone_no'] = phone
    return user_out(u)


def set_primary(d):
    for x in DB['deliveries']:
        if x['user'] == d['user'] and x is not d:
            x['is_primary'] = False


def h_deliveries(r, uid):
    u = get('users', uid)
    if r.m == 'GET':
        rows = sorted([d for d in DB['deliveries'] if d['user'] == u['id']],
                      key=lambda d: (not d['is_primary'], d['id']))
        return paged(rows, r.q, delivery_out)
    need(r.b, 'name', 'cellphone_no', 'address')
    first = not any(d['user'] == u['id'] for d in DB['deliveries'])
    d = {'id': new_id('deliveries'), 'user': u['id'], 'name': str(r.b['name']), 'address': str(r.b['address']),
         'cellphone_no': str(r.b['cellphone_no']),
         'is_primary': first or truthy(r.b.get('is_primary', r.b.get('primary', False)))}
    DB['deliveries'].append(d)
    if d['is_primary']:
        set_primary(d)
    return 201, delivery_out(d)


def h_delivery(r, did):
    d = get('deliveries', did)
    if r.m == 'DELETE':
        DB['deliveries'].remove(d)
        return 204, None
    if r.m in ('PUT', 'PATCH'):
        for k in ('name', 'cellphone_no', 'address'):
            if r.b.get(k) not in (None, ''):
                d[k] = str(r.b[k])
        if 'is_primary' in r.b or 'primary' in r.b:
            d['is_primary'] = truthy(r.b.get('is_primary', r.b.get('primary')))
            if d['is_primary']:
                set_primary(d)
    return delivery_out(d)


# ---------- price, orders, payments ----------

def h_price(r):
    return DB['price']


def h_orders(r, uid):
    u = get('users', uid)
    if r.m == 'GET':
        rows = [o for o in DB['orders'] if o['user'] == u['id']]
        if r.q.get('status', '') != '':
            rows = [o for o in rows if o['status'] == to_int(r.q['status'])]
        key = r.q.get('pig_id', '').strip()
        if key:
            rows = [o for o in rows if any(p and key in (str(p['id']), p.get('uuid'), p.get('etag'))
                                           for p in (get('pigs', i.get('pig'), False) for i in o['items']))]
        return paged(sorted(rows, key=lambda o: -o['id']), r.q, order_out)
    return 201, order_out(make_order(u, r.b))


def make_order(u, b):
    """ToPayAct's order: items [{id: farmer or 0, count, price}], item_fee, deliver_fee, total (fen)."""
    pr = DB['price']
    full = pr['deposit'] + pr['final'] if pr['deposit'] else pr['total']
    items = b.get('items')
    if not isinstance(items, list) or not items:
        raise Bad('items are required')
    expanded = []
    for it in items:
        n, price, fid = to_int(it.get('count'), 0), to_int(it.get('price'), -1), to_int(it.get('id'), 0)
        if n < 1 or price != full:
            raise Bad('bad item count or price')
        f = get('farmers', fid) if fid else None
        if f and pr.get('max_count', 0) == 0 and f['cap'] and order_size(f) + n > f['cap']:
            raise Bad('the farmer cannot raise more pigs')
        expanded += [{'farmer': fid or None, 'price': price}] * n
    num = len(expanded)
    item_fee, deliver_fee = to_int(b.get('item_fee'), -1), to_int(b.get('deliver_fee'), 0)
    package_fee, total = to_int(b.get('package_fee'), 0), to_int(b.get('total'), -1)
    if item_fee != full * num:
        raise Bad('item_fee does not match the items')
    deliver = truthy(b.get('deliver', False))
    dl = None
    if deliver:
        dl = get('deliveries', b.get('delivery_id'), False)
        if not dl or dl['user'] != u['id']:
            raise Bad('delivery address not found')
        if deliver_fee != pr['delivery'] * num:
            raise Bad('deliver_fee does not match')
    if total - item_fee - deliver_fee - package_fee not in (0, pr['cleaning'] * num):
        raise Bad('total does not match')
    o = {'id': new_id('orders'), 'user': u['id'], 'otype': to_int(b.get('otype'), 0), 'status': 0,
         'created': iso(now()), 'deliver': deliver, 'deliver_fee': deliver_fee, 'delivery_id': dl and dl['id'],
         'package': truthy(b.get('package', False)), 'package_fee': package_fee, 'item_fee': item_fee,
         'total': total, 'paid': 0, 'items': [dict(i) for i in expanded],
         'payments': [{'id': 1, 'fee': total, 'pay_method': 0, 'paid': False, 'created': iso(now())}]}
    DB['orders'].append(o)
    return o


def h_order(r, oid):
    o = get('orders', oid)
    if r.m == 'DELETE':   # cancel an unpaid order; a cancelled one is then removed
        if o['status'] == 0:
            o['status'] = 1
        elif o['status'] == 1:
            DB['orders'].remove(o)
        else:
            raise Bad('only unpaid orders can be cancelled')
        return 204, None
    return order_out(o)


def h_order_pigs(r, oid):
    o = get('orders', oid)
    return paged([p for p in (get('pigs', i.get('pig'), False) for i in o['items']) if p], r.q, pig_out)


def h_pay(r, oid):
    """Answers the parameters the app hands to PayUtil; nothing is charged, the order stays unpaid."""
    o = get('orders', oid)
    if o['status'] not in (0, 3):
        raise Bad('order is not payable')
    fee, method = to_int(r.b.get('fee'), 0), to_int(r.b.get('pay_method'), 0)
    if method not in (0, 1) or not 0 < fee <= o['total'] - o['paid']:
        raise Bad('bad fee or pay_method')
    pays = o['payments']
    if pays and not pays[-1]['paid']:
        pays[-1].update(fee=fee, pay_method=method)
    else:
        pays.append({'id': len(pays) + 1, 'fee': fee, 'pay_method': method, 'paid': False, 'created': iso(now())})
    trade = '%d-%d' % (o['id'], pays[-1]['id'])
    d = {'id': o['id'], 'payment_id': pays[-1]['id'], 'pay_method': method, 'fee': fee}
    if method == 0:
        p = {'appid': 'wx-stand-in', 'partnerid': '1000000000', 'prepayid': 'prepay-' + trade, 'package': 'Sign=WXPay',
             'noncestr': '%032x' % random.getrandbits(128), 'timestamp': str(int(time.time()))}
        p['sign'] = hashlib.md5('&'.join('%s=%s' % kv for kv in sorted(p.items())).encode()).hexdigest().upper()
        d.update(p)
    else:
        d['app_pay_params'] = 'app_id=stand-in&method=alipay.trade.app.pay&out_trade_no=%s&total_amount=%.2f' % (
            trade, fee / 100.0)
    return d


# ---------- pigs, procedures, statistics ----------

def user_scope(uid):
    """Pigs a user sees: an agent (1) those of his farmers, an admin (3) all, a customer those he bought."""
    u = get('users', uid, False)
    t = u['utype'] if u else -1
    return lambda p: t == 3 or (t == 1 and pig_agent(p) == u['id']) or (t in (0, 2) and p.get('user') == u['id'])


def due(p, q):
    """Not out yet, and its slaughter date within start_date .. end_date (China days)."""
    s = ptime(p.get('slaughtered'))
    lo, hi = ptime(q.get('start_date')), ptime(q.get('end_date'))
    return p['status'] != 5 and s and (not lo or s >= lo) and (not hi or s < hi + timedelta(days=1))


def pig_rows(q, rows):
    if q.get('customer_id'):
        rows = filter(user_scope(q['customer_id']), rows)
    rows = list(rows)
    if q.get('village_id'):
        rows = [p for p in rows if pig_village(p) == to_int(q['village_id'])]
    if q.get('start_date') or q.get('end_date'):
        rows = [p for p in rows if due(p, q)]
    if q.get('status', '') != '':
        rows = [p for p in rows if p['status'] == to_int(q['status'])]
    ex = q.get('examined', q.get('monthly_examined', ''))
    if ex != '':
        rows = [p for p in rows if examined(p) == truthy(ex)]
    if truthy(q.get('has_latest_procedure')):
        rows = [p for p in rows if procs_of(p)]
    key = q.get('pig_id', '').strip()
    if key:
        rows = [p for p in rows if key == str(p['id']) or key in p.get('uuid', '') or key in p.get('etag', '')]
    if q.get('farmer_name', '').strip():
        name = q['farmer_name'].strip()
        rows = [p for p in rows if name in (get('farmers', p['farmer'], False) or {}).get('name', '')]
    rows.sort(key=lambda p: -p['id'])
    if truthy(q.get('one_pig_of_same_farmer')):
        seen = set()
        rows = [p for p in rows if not (p['farmer'] in seen or seen.add(p['farmer']))]
    ob = q.get('order_by', '')
    if ob.lstrip('-') in ('id', 'slaughtered'):
        k = ob.lstrip('-')
        rows.sort(key=lambda p: (p.get(k) is None, p.get(k) or 0), reverse=ob.startswith('-'))
    return rows


def h_pigs(r, scope=None, id=None):
    rows = DB['pigs']
    if scope == 'users' or scope == 'agents':
        get('users', id)
        rows = filter(user_scope(id), rows)
    elif scope == 'villages':
        rows = [p for p in rows if pig_village(p) == get('villages', id)['id']]
    elif scope == 'farmers':
        rows = [p for p in rows if p['farmer'] == get('farmers', id)['id']]
    return paged(pig_rows(r.q, rows), r.q, pig_out)


def h_pig(r, key):
    p = find_pig(key)
    if r.m in ('PUT', 'PATCH'):
        b = r.b
        if b.get('status') is not None:
            st = to_int(b['status'])
            if not 0 <= st <= 5:
                raise Bad('bad status')
            p['status'] = st
        for k in ('birthday', 'slaughtered'):
            if b.get(k):
                p[k] = iso(ptime(b[k]))
        if b.get('piglet_price') is not None:
            p['piglet_price'] = int(round(float(b['piglet_price'])))
        if b.get('category') is not None:
            p['category'] = get('categories', b['category'])['id']
        tag = b.get('eartag', b.get('etag'))
        if tag is not None:
            p['etag'] = str(tag)
    return pig_out(p)


def h_procedures(r, key):
    return paged(procs_of(find_pig(key)), r.q, proc_out)


PROC_KEYS = {'content': str, 'images': str, 'videos': str, 'weight': to_int, 'uptrend_score': to_int,
             'feed_review_score': to_int, 'is_out_of_bars': truthy, 'is_recommended': truthy}


def set_proc(x, b):
    for k, f in PROC_KEYS.items():
        if b.get(k) is not None:
            x[k] = f(b[k])
    if b.get('procedure_time'):
        x['procedure_time'] = iso(ptime(b['procedure_time']))
    if b.get('pig') not in (None, ''):
        x['pig'] = find_pig(b['pig'])['id']


def h_procedure_new(r):
    need(r.b, 'pig')
    x = {'id': new_id('procedures'), 'content': '', 'images': '', 'videos': '', 'weight': 0, 'uptrend_score': 0,
         'feed_review_score': 0, 'is_out_of_bars': False, 'is_recommended': False, 'procedure_time': iso(now())}
    set_proc(x, r.b)
    DB['procedures'].append(x)
    return 201, proc_out(x)


def h_procedure(r, pid):
    x = get('procedures', pid)
    if r.m == 'DELETE':
        DB['procedures'].remove(x)
        return 204, None
    if r.m in ('PUT', 'PATCH'):
        set_proc(x, r.b)
    return proc_out(x)


def h_video(r):
    need(r.b, 'pig', 'url')
    p = find_pig(r.b['pig'])
    v = {'url': str(r.b['url']), 'vtype': to_int(r.b.get('vtype'), 0),
         'shoot_time': iso(ptime(r.b.get('shoot_time')) or now())}
    p.setdefault('videos', []).append(v)
    return 201, dict(v, pig=p['id'])


def h_categories(r):
    return paged(DB['categories'], r.q)


def h_out_stats(r):
    rows = [p for p in DB['pigs'] if not r.q.get('customer_id') or user_scope(r.q['customer_id'])(p)]
    day = now().astimezone(CN).date()   # due within the next n days, as MangeHomeFrag's c_view1/2 list them
    upto = lambda n: len([p for p in rows if due(p, {'start_date': str(day), 'end_date': str(day + timedelta(n))})])
    return {'already_out_pig_count': len([p for p in rows if p['status'] == 5]),
            'latest_week_out_pig_count': upto(7), 'latest_month_out_pig_count': upto(30),
            'will_out_pig_count': len([p for p in rows if p['status'] != 5 and p.get('slaughtered')]),
            'today_out_pig_count': upto(0), 'this_week_out_pig_count': upto(7), 'this_month_out_pig_count': upto(30)}


def h_out_bar(r):
    """Villages with pigs due out between start_date and end_date, as OutMangeAct lists them."""
    if (ptime(r.q.get('end_date')) or now()) < (ptime(r.q.get('start_date')) or ptime('1970-01-01')):
        raise Bad('end_date is before start_date')
    pigs = pig_rows({'customer_id': r.q.get('customer_id'), 'start_date': r.q.get('start_date') or '1970-01-01',
                     'end_date': r.q.get('end_date')}, DB['pigs'])
    rows = [{'id': v['id'], 'name': v['name'],
             'to_out_bar_pig_count': len([p for p in pigs if pig_village(p) == v['id']])} for v in DB['villages']]
    rows = [x for x in rows if x['to_out_bar_pig_count']]
    for x in rows:
        x['total_to_out_bar_pig_count'] = len(pigs)
    return paged(rows, r.q)


def h_discount(r):
    return {'discount_pig_count': len([p for p in DB['pigs'] if not p.get('user') and p['status'] < 5])}


def h_feed_index(r):
    return paged(DB['feed_review_index'], r.q)


def h_feed_records(r):
    """Stars (0-5) per index; the answer is the score out of 100, weighted by importance_score."""
    if not isinstance(r.b, list):
        raise Bad('a list of records is expected')
    score = 0.0
    for x in r.b:
        need(x, 'pig', 'feed_review_index')
        idx = get('feed_review_index', x['feed_review_index'])
        stars = min(5, max(0, to_int(x.get('score'), 0)))
        rec = {'id': new_id('feed_reviews'), 'pig': find_pig(x['pig'])['id'], 'feed_review_index': idx['id'],
               'score': stars, 'reivew': str(x.get('reivew', x.get('review', ''))), 'created': iso(now())}
        DB['feed_reviews'].append(rec)
        score += stars / 5.0 * idx['importance_score']
    return 201, {'score': int(round(score)), 'count': len(r.b)}


# ---------- villages, farmers, agents ----------

def h_villages(r):
    rows = DB['villages']
    if r.q.get('customer_id'):
        rows = villages_of(get('users', r.q['customer_id']))
    f = {k: r.q[k] for k in ('status', 'examined', 'order_by') if r.q.get(k, '') != ''}
    if f:   # MangeHomeFrag's filters: the villages with such pigs, in the pigs' order
        order = [pig_village(p) for p in pig_rows(f, DB['pigs'])]
        rows = sorted([v for v in rows if v['id'] in order], key=lambda v: order.index(v['id']))
    return paged(rows, r.q, village_out)


def h_village(r, vid):
    return village_out(get('villages', vid))


def h_agent_villages(r, uid):
    return paged(villages_of(get('users', uid)), r.q, village_out)


def farmer_rows(q, rows):
    for k in ('customer_id', 'admin_id'):
        u = get('users', q.get(k), False)
        if u and u['utype'] == 1:   # an agent sees his own farmers
            rows = [f for f in rows if f.get('agent_id') == u['id']]
    if q.get('name', '').strip():
        rows = [f for f in rows if q['name'].strip() in f['name']]
    if q.get('cellphone_no', '').strip():
        ph = q['cellphone_no'].strip()
        rows = [f for f in rows if ph in f.get('cellphone_no', '') + '|' + f.get('telephone_no', '')]
    return paged(rows, q, farmer_out)


def h_farmers(r, kind=None, id=None):
    rows = DB['farmers']
    if kind == 'type':
        rows = [f for f in rows if f['ftype'] == to_int(id)]
    elif kind == 'village':
        rows = farmers_in(get('villages', id))
    elif kind == 'search' and not (r.q.get('name', '').strip() or r.q.get('cellphone_no', '').strip()):
        raise Bad('name or cellphone_no is required')
    return farmer_rows(r.q, rows)


def h_random_farmer(r):
    if not DB['farmers']:
        raise Bad('no farmers', 404)
    return farmer_out(random.choice(DB['farmers']))


def save_farmer(f, b):
    for k, d in FARMER_KEYS.items():
        if k in b and b[k] is not None:
            v = b[k]
            if isinstance(d, dict):
                v = {'lat': float(v.get('lat', 0)), 'lon': float(v.get('lon', 0))} if isinstance(v, dict) else d
            f[k] = to_int(v) if isinstance(d, int) else v if isinstance(d, dict) else str(v)
    need(f, 'name')
    if f['ftype'] not in (0, 1, 2):
        raise Bad('bad ftype')
    v = get('villages', f['village_id'], False)
    if not v:
        raise Bad('village %s not found' % f['village_id'])
    f['agent_id'] = v.get('agent') or f.get('agent_id')
    return f


def h_agent_farmers(r, uid):
    u = get('users', uid)
    if r.m == 'GET':
        return farmer_rows({**r.q, 'admin_id': uid}, DB['farmers'])
    if u['utype'] not in (1, 3):
        raise Bad('not an agent')
    f = save_farmer({'id': new_id('farmers'), 'agent_id': u['id']}, r.b)
    DB['farmers'].append(f)
    return 201, farmer_out(f)


def h_farmer(r, fid):
    f = get('farmers', fid)
    if r.m in ('PUT', 'PATCH'):
        f.update(save_farmer(dict(f), r.b))
    return farmer_out(f)


def agents():
    return [u for u in DB['users'] if u['utype'] in (1, 3)]


def h_agents(r):
    return paged(agents(), r.q, agent_out)


def h_agent(r, uid):
    u = get('users', uid)
    if u['utype'] not in (1, 3):
        raise Bad('agent %s not found' % uid, 404)
    return agent_out(u)


# ---------- news, banners, stores, supplies, misc ----------

def news_out(n):
    return dict(n)


def h_news(r):
    return paged(sorted(DB['news'], key=lambda n: n['pub_time'], reverse=True), r.q, news_out)


def h_news_one(r, nid):
    return news_out(get('news', nid))


def h_banners(r):
    return paged(DB['banners'], r.q)


def h_stores(r):
    return paged(DB['stores'], r.q, lambda s: {k: s.get(k) for k in ('id', 'name', 'address', 'images')})


def h_store(r, sid):
    return get('stores', sid)


def h_resources(r):
    return paged(DB['resources'], r.q, res_out)


def h_resource(r, rid):
    return res_out(get('resources', rid))


def take_stock(o, sign):
    if o['status'] != 2:   # 2 = cancelled: holds no stock
        res = get('resources', o['agricultural_resource'])
        if sign > 0 and res['stock'] < o['count']:
            raise Bad('not enough stock')
        res['stock'] -= sign * o['count']


def res_order_fields(o, b):
    for k in ('agricultural_resource', 'farmer', 'count', 'status'):
        if b.get(k) not in (None, ''):
            o[k] = to_int(b[k])
    get('resources', o['agricultural_resource'])
    get('farmers', o['farmer'])
    if o['count'] < 1 or o['status'] not in (0, 1, 2):
        raise Bad('bad count or status')


def h_res_orders(r):
    if r.m == 'GET':
        return paged(sorted(DB['resource_orders'], key=lambda o: -o['id']), r.q, res_order_out)
    need(r.b, 'agricultural_resource', 'farmer', 'count')
    o = {'id': new_id('resource_orders'), 'status': 0, 'create_time': iso(now())}
    res_order_fields(o, r.b)
    take_stock(o, 1)
    DB['resource_orders'].append(o)
    return 201, res_order_out(o)


def h_res_order(r, oid):
    o = get('resource_orders', oid)
    if r.m in ('PUT', 'PATCH'):
        new = dict(o)
        res_order_fields(new, r.b)
        take_stock(o, -1)
        try:
            take_stock(new, 1)
        except Bad:
            take_stock(o, 1)
            raise
        o.update(new)
    return res_order_out(o)


def vtuple(v):
    return tuple(int(x) for x in re.findall(r'\d+', str(v))) or (0,)


def h_version(r):
    v = DB['version']
    return {'has_new_version': vtuple(v['version']) > vtuple(r.q.get('version', '0')), 'url': v['url'],
            'version': v['version']}


def h_feedback(r):
    need(r.b, 'content')
    x = {'id': new_id('feedback'), 'contact': str(r.b.get('contact', '')), 'content': str(r.b['content']),
         'created': iso(now())}
    DB['feedback'].append(x)
    return 201, x


def h_stub_version(r):
    if r.b.get('version'):
        DB['version']['version'] = str(r.b['version'])
    if r.b.get('url'):
        DB['version']['url'] = str(r.b['url'])
    return DB['version']


N = r'(\d+)'
ROUTES = [(m, re.compile(p + '/?'), f) for m, p, f in [
    ('POST', '/_stub/version', h_stub_version),
    ('GET', '/api/verification', h_code),
    ('POST', '/api/verification', h_code_check),
    ('POST', '/api/users/register', h_register),
    ('POST', '/api/users/login/([01])', h_login),
    ('POST PUT', '/api/login/forgetPassword', h_forget),
    ('GET PUT PATCH', '/api/users/' + N, h_user),
    ('PUT', '/api/users/%s/cellphone_no' % N, h_user_phone),
    ('GET POST', '/api/users/%s/deliveries' % N, h_deliveries),
    ('GET PUT PATCH DELETE', '/api/deliveries/' + N, h_delivery),
    ('GET', '/api/pigs/getprice', h_price),
    ('GET POST', '/api/users/%s/orders' % N, h_orders),
    ('GET DELETE', '/api/orders/' + N, h_order),
    ('GET', '/api/orders/%s/pigs' % N, h_order_pigs),
    ('POST', '/api/orders/%s/payments' % N, h_pay),
    ('GET', '/(?:api/pigs|mobile/pig)', h_pigs),
    ('GET', '/api/(users|agents|villages|farmers)/%s/pigs' % N, h_pigs),
    ('GET PUT PATCH', r'/(?:api/pigs|mobile/pig)/(\w+)', h_pig),
    ('GET', r'/api/pigs/(\w+)/procedures', h_procedures),
    ('POST', '/mobile/procedure', h_procedure_new),
    ('GET PUT PATCH DELETE', '/(?:mobile/procedure|api/procedures)/' + N, h_procedure),
    ('POST', '/mobile/video', h_video),
    ('GET', '/mobile/category', h_categories),
    ('GET', '/mobile/pig_out_statistics', h_out_stats),
    ('GET', '/api/out_bar_manage', h_out_bar),
    ('GET', '/mobile/discount_pig_statistics', h_discount),
    ('GET', '/mobile/feed_review_index', h_feed_index),
    ('POST', '/mobile/feed_review_record_list_create', h_feed_records),
    ('GET', '/(?:api/villages|mobile/village)', h_villages),
    ('GET', '/api/villages/' + N, h_village),
    ('GET', '/api/agents/%s/villages' % N, h_agent_villages),
    ('GET', '/api/farmers', h_farmers),
    ('GET', '/api/farmers/getrandomly', h_random_farmer),
    ('GET', '/api/farmers/(search)', h_farmers),
    ('GET', '/api/farmers/filter/(type)/' + N, h_farmers),
    ('GET', '/api/(village)s/%s/farmers' % N, h_farmers),
    ('GET PUT PATCH', '/api/farmers/' + N, h_farmer),
    ('GET POST', '/api/agents/%s/farmers' % N, h_agent_farmers),
    ('GET', '/api/agents', h_agents),
    ('GET', '/api/agents/' + N, h_agent),
    ('GET', '/mobile/banner', h_banners),
    ('GET', '/mobile/news', h_news),
    ('GET', '/mobile/news/' + N, h_news_one),
    ('GET', '/mobile/store', h_stores),
    ('GET', '/mobile/store/' + N, h_store),
    ('GET', '/mobile/agriculture_resource', h_resources),
    ('GET', '/mobile/agriculture_resource/' + N, h_resource),
    ('GET POST', '/mobile/agriculture_resource_order', h_res_orders),
    ('GET PUT PATCH', '/mobile/agriculture_resource_order/' + N, h_res_order),
    ('GET', '/api/mobileclients/getnewversion', h_version),
    ('POST', '/api/feedback', h_feedback),
]]


# ---------- HTTP ----------

class Req:
    def __init__(self, m, q, b):
        self.m, self.q, self.b = m, q, b


def parse_body(raw, ctype):
    if not raw.strip():
        return {}
    if 'form-urlencoded' in ctype:
        return dict(parse_qsl(raw.decode('utf-8'), keep_blank_values=True))
    if 'multipart/form-data' in ctype:
        out = {}
        for part in raw.split(b'--' + re.search(r'boundary="?([^";]+)', ctype).group(1).encode()):
            m = re.match(rb'\r\n(.*?)\r\n\r\n(.*)\r\n$', part, re.S)
            n = m and re.search(rb'name="([^"]*)"', m.group(1))
            if n:
                out[n.group(1).decode()] = m.group(2).decode('utf-8', 'replace')
        return out
    try:
        return json.loads(raw.decode('utf-8'))
    except ValueError:
        raise Bad('body is not JSON')


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    timeout = 60

    def setup(self):
        BaseHTTPRequestHandler.setup(self)
        if isinstance(self.connection, ssl.SSLSocket):
            self.connection.do_handshake()

    def log_message(self, *a):
        pass

    def read_body(self):
        if 'chunked' in self.headers.get('Transfer-Encoding', ''):
            data = b''
            while True:
                n = int(self.rfile.readline().split(b';')[0], 16)
                data += self.rfile.read(n)
                self.rfile.readline()
                if not n:
                    return data
        return self.rfile.read(int(self.headers.get('Content-Length') or 0))

    def any(self):
        u = urlsplit(self.path)
        path = re.sub('/+', '/', u.path)
        q = dict(parse_qsl(u.query, keep_blank_values=True))
        raw = self.read_body()
        try:
            with LOCK:
                st, body, ctype = self.dispatch(self.command, path, q, raw)
        except Bad as e:
            st, body, ctype = e.status, {'detail': str(e)}, None
        except Exception as e:
            log(traceback.format_exc())
            st, body, ctype = 500, {'detail': repr(e)}, None
        if isinstance(body, (dict, list)):
            body, ctype = json.dumps(body, ensure_ascii=False).encode('utf-8'), 'application/json; charset=utf-8'
        self.send_response(st)
        if st != 204:
            self.send_header('Content-Type', ctype or 'text/plain; charset=utf-8')
            self.send_header('Content-Length', str(len(body or b'')))
        self.end_headers()
        if st != 204 and body:
            self.wfile.write(body)
        log('%s %s %d' % (self.command, self.path, st))

    do_GET = do_POST = do_PUT = do_PATCH = do_DELETE = any

    def dispatch(self, m, path, q, raw):
        if m == 'GET' and path == '/_stub/code':
            code = CODES.get((q.get('phone'), q.get('type'))) if q.get('type') else LAST.get(q.get('phone'))
            if not code:
                raise Bad('no code for this phone', 404)
            return 200, code.encode(), None
        if m == 'GET' and path in FILES:
            return 200, FILES[path][1], FILES[path][0]
        first = path.split('/')[1] if path.count('/') > 1 else ''
        if m == 'PUT' and first not in ('', 'api', 'mobile', '_stub'):   # COS upload
            ext = path.rsplit('.', 1)[-1].lower()
            FILES[path] = ({'png': 'image/png', 'jpg': 'image/jpeg', 'jpeg': 'image/jpeg', 'mp4': 'video/mp4'}.get(
                ext, self.headers.get('Content-Type') or 'application/octet-stream'), raw)
            return 200, b'', None
        if m == 'GET' and path in ('/agreement', '/agreement/'):
            return 200, DB['agreement'].encode('utf-8'), 'text/html; charset=utf-8'
        if m == 'GET' and first not in ('', 'api', 'mobile', '_stub'):
            raise Bad('no file %s' % path, 404)
        if not path.startswith('/_stub/') and not self.headers.get('authentication'):
            raise Bad('authentication header required', 401)
        b = parse_body(raw, self.headers.get('Content-Type', ''))
        if isinstance(b, dict):
            b = {**q, **b}
        found = False
        for methods, rx, fn in ROUTES:
            mt = rx.fullmatch(path)
            if mt:
                found = True
                if m in methods.split():
                    res = fn(Req(m, q, b), *mt.groups())
                    st, body = res if isinstance(res, tuple) else (200, res)
                    return st, body, None
        raise Bad('no route for %s %s' % (m, path), 405 if found else 404)


class Server(ThreadingHTTPServer):
    request_queue_size = 64

    def handle_error(self, request, client_address):
        log('connection error: %s' % (sys.exc_info()[1],))


def hosts():
    with open(os.path.join(HERE, '..', 'hosts')) as f:
        return [h for line in f if line.strip() and not line.startswith('#') for h in line.split()[1:]]


def make_certs(d):
    pem, key, ts = (os.path.join(d, n) for n in ('server.pem', 'server.key', 'truststore.p12'))
    if all(os.path.exists(p) for p in (pem, key, ts)):
        return
    os.makedirs(d, exist_ok=True)
    san = ','.join(['DNS:' + h for h in hosts()] + ['IP:127.0.0.1'])
    subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '3650', '-subj',
                    '/CN=stand-in backend', '-addext', 'subjectAltName=' + san, '-keyout', key, '-out', pem],
                   check=True, capture_output=True)
    if os.path.exists(ts):
        os.remove(ts)
    # certificate left unencrypted, so the JVM reads the store even without -Djavax.net.ssl.trustStorePassword
    subprocess.run(['keytool', '-J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE', '-importcert', '-noprompt',
                    '-alias', 'stand-in', '-file', pem, '-keystore', ts, '-storetype', 'PKCS12', '-storepass',
                    'changeit'], check=True, capture_output=True)


def serve(certdir, logfile):
    global LOGF
    if logfile:
        LOGF = open(logfile, 'a', encoding='utf-8')
    load_seed(os.path.join(HERE, 'seed.json'))
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(os.path.join(certdir, 'server.pem'), os.path.join(certdir, 'server.key'))
    https, http = Server(('127.0.0.1', 443), Handler), Server(('127.0.0.1', 80), Handler)
    https.socket = ctx.wrap_socket(https.socket, server_side=True, do_handshake_on_connect=False)
    for s in (https, http):
        threading.Thread(target=s.serve_forever, daemon=True).start()
    signal.signal(signal.SIGTERM, lambda *a: sys.exit(0))
    parent = os.getppid()
    log('serving https://127.0.0.1:443 and http://127.0.0.1:80 (pid %d)' % os.getpid())
    while os.getppid() == parent:
        time.sleep(1)
    log('parent gone, exiting')


if __name__ == '__main__':
    ap = argparse.ArgumentParser(description='Stand-in for the app backend.')
    ap.add_argument('--make-certs', metavar='DIR')
    ap.add_argument('--certdir', metavar='DIR')
    ap.add_argument('--log', metavar='FILE')
    a = ap.parse_args()
    if a.make_certs:
        make_certs(a.make_certs)
    elif a.certdir:
        serve(a.certdir, a.log)
    else:
        ap.error('give --make-certs DIR or --certdir DIR')
