// Stand-in for the TestverQA practice shop server, which can't be had here: a small working
// replacement that answers the app's Api (src/main/java/com/tornevo/qamobile/Api.kt) from its own
// data. Node.js, no packages. Listens on 127.0.0.1, port from PORT (default 4300; 0 picks a free
// one); prints "listening on <url>" once ready.
'use strict';
const http = require('http');
const crypto = require('crypto');

const USERS = [
  { id: 1, username: 'manager', password: 'manager123', fullName: 'Maria Manager', email: 'manager@testverqa.example', role: 'manager' },
  { id: 2, username: 'tester', password: 'test123', fullName: 'Tom Tester', email: 'tester@testverqa.example', role: 'customer' },
  { id: 3, username: 'admin', password: 'admin123', fullName: 'Ada Admin', email: 'admin@testverqa.example', role: 'admin', otp: '123456' },
];
// name, category, price, stock, rating, featured, description
const CATALOGUE = [
  ['Wireless Headphones', 'Electronics', 89.99, 25, 4.6, true, 'Over-ear headphones with noise cancelling and 30 hours of battery.'],
  ['Smart Watch', 'Electronics', 149.5, 12, 4.3, true, 'Tracks steps, sleep and heart rate; water resistant to 50 m.'],
  ['USB-C Charger', 'Electronics', 19.99, 0, 4.1, false, 'A 30 W wall charger for phones and tablets.'],
  ['Bluetooth Speaker', 'Electronics', 39.99, 40, 4.4, false, 'Pocket speaker with 12 hours of play.'],
  ['Cotton T-Shirt', 'Clothing', 14.99, 100, 4.2, false, 'Soft organic cotton, regular fit.'],
  ['Denim Jacket', 'Clothing', 69.0, 8, 4.5, true, 'Classic blue denim with brass buttons.'],
  ['Running Socks', 'Clothing', 9.5, 0, 3.9, false, 'Three pairs of cushioned socks.'],
  ['Testing Handbook', 'Books', 29.99, 30, 4.8, true, 'A practical guide to mobile test automation.'],
  ['Kotlin in Practice', 'Books', 34.5, 15, 4.7, false, 'From first steps to coroutines.'],
  ['Mystery Novel', 'Books', 12.99, 22, 4.0, false, 'A page-turner set in a quiet harbour town.'],
  ['Ceramic Planter', 'Home & Garden', 24.0, 18, 4.3, false, 'Glazed planter with a drainage hole.'],
  ['Garden Hose', 'Home & Garden', 32.99, 6, 3.8, false, 'Fifteen metres, kink resistant.'],
  ['Scented Candle', 'Home & Garden', 11.99, 50, 4.5, true, 'Vanilla and cedar, 40 hours of burn.'],
  ['Yoga Mat', 'Sports', 27.5, 20, 4.6, true, 'Non-slip mat, 6 mm thick.'],
  ['Tennis Balls', 'Sports', 8.99, 60, 4.2, false, 'A can of three pressurised balls.'],
  ['Water Bottle', 'Sports', 15.0, 0, 4.4, false, 'Insulated steel bottle, 750 ml.'],
  ['Building Blocks', 'Toys', 49.99, 10, 4.9, true, '500 pieces in a storage box.'],
  ['Puzzle 1000', 'Toys', 17.99, 14, 4.1, false, 'A thousand-piece landscape puzzle.'],
  ['Face Cream', 'Beauty', 22.5, 35, 4.0, false, 'Daily moisturiser for all skin types.'],
  ['Lip Balm', 'Beauty', 4.99, 80, 4.3, false, 'Beeswax balm with SPF 15.'],
  ['Car Phone Mount', 'Automotive', 18.99, 27, 4.2, false, 'Vent mount that holds phones up to 7 inches.'],
  ['Tyre Inflator', 'Automotive', 54.0, 5, 4.5, false, 'Portable 12 V inflator with a digital gauge.'],
];
const REVIEWS = [
  [1, 'Tom Tester', 5, 'Great sound and the battery lasts all week.'],
  [1, 'Maria Manager', 4, 'Comfortable, a little heavy.'],
  [2, 'Ada Admin', 4, 'Accurate step count.'],
  [8, 'Tom Tester', 5, 'Every tester should read it.'],
  [14, 'Maria Manager', 5, 'Does not slip at all.'],
];
const SHIPPING = { standard: 9.99, express: 19.99, overnight: 39.99 };
const COUPONS = { SAVE10: 0.10 };
const TAX = 0.08;
const PAGE_SIZE = 10;
const TEST_CARD = '4242424242424242';

let db;
function reset() {
  db = {
    products: CATALOGUE.map(([name, categoryName, price, stock, rating, featured, description], i) => ({
      id: i + 1, name, sku: `TQ-${String(i + 1).padStart(4, '0')}`, price, categoryName, stock, rating, description, featured,
    })),
    reviews: REVIEWS.map(([productId, userName, rating, comment], i) => ({ id: i + 1, productId, userName, rating, comment })),
    sessions: {}, pending: {}, carts: {}, orders: [], nextOrder: 10001,
  };
  // Starting history, so the Orders and Profile tabs have something to show.
  for (const [userId, lines, status] of [[1, [[8, 1], [13, 2]], 'delivered'], [2, [[14, 1]], 'shipped']]) {
    const items = lines.map(([id, quantity]) => ({ productName: db.products[id - 1].name, quantity, price: db.products[id - 1].price }));
    const sub = round(items.reduce((s, l) => s + l.price * l.quantity, 0));
    const tax = round(sub * TAX);
    db.orders.push({ orderNumber: `ORD-${db.nextOrder++}`, userId, status, total: round(sub + SHIPPING.standard + tax),
      createdAt: '2026-11-02T10:00:00Z', items, shipping: { fullName: USERS[userId - 1].fullName, address: '1 Test Street', city: 'Springfield', zip: '12345' }, channel: 'web' });
  }
}

const round = (x) => Math.round(x * 100) / 100;
const publicUser = ({ password, otp, ...u }) => u;
class Fail extends Error { constructor(status, message, fieldErrors) { super(message); this.status = status; this.fieldErrors = fieldErrors; } }

function cartOf(userId) {
  return db.carts[userId] || (db.carts[userId] = { lines: [], coupon: null, shippingMethod: 'standard' });
}
function cartJson(c) {
  const items = c.lines.map(({ productId, quantity }) => {
    const p = db.products[productId - 1];
    return { productId, name: p.name, price: p.price, categoryName: p.categoryName, quantity };
  });
  const subtotal = round(items.reduce((s, l) => s + l.price * l.quantity, 0));
  const discount = c.coupon ? round(subtotal * COUPONS[c.coupon]) : 0;
  const shipping = items.length ? SHIPPING[c.shippingMethod] : 0;
  const tax = round((subtotal - discount) * TAX);
  return { items, coupon: c.coupon, shippingMethod: c.shippingMethod, count: items.reduce((s, l) => s + l.quantity, 0),
    subtotal, discount, shipping, tax, total: round(subtotal - discount + shipping + tax) };
}
function product(id) {
  const p = db.products[Number(id) - 1];
  if (!p) throw new Fail(404, 'Product not found');
  return p;
}
function setQuantity(c, p, quantity) {
  if (!Number.isInteger(quantity) || quantity < 1) throw new Fail(400, 'Quantity must be at least 1');
  if (p.stock < 1) throw new Fail(400, `${p.name} is out of stock`);
  if (quantity > p.stock) throw new Fail(400, `Only ${p.stock} of ${p.name} left in stock`);
  const line = c.lines.find((l) => l.productId === p.id);
  if (line) line.quantity = quantity; else c.lines.push({ productId: p.id, quantity });
}
const SORTS = {
  featured: (a, b) => (b.featured - a.featured) || (a.id - b.id),
  'price-asc': (a, b) => a.price - b.price,
  'price-desc': (a, b) => b.price - a.price,
  rating: (a, b) => b.rating - a.rating,
  name: (a, b) => a.name.localeCompare(b.name),
};

// [method, path pattern, needs a session, handler(match, body, user, query)]
const ROUTES = [
  ['POST', /^\/auth\/login$/, false, (m, b) => {
    const u = USERS.find((x) => x.username === b.username);
    if (!u || u.password !== b.password) throw new Fail(401, 'Invalid username or password');
    const token = crypto.randomBytes(16).toString('hex');
    if (u.otp) { db.pending[token] = u.id; return { twoFactor: true, token }; }
    db.sessions[token] = u.id;
    return { token, user: publicUser(u) };
  }],
  ['POST', /^\/auth\/2fa$/, false, (m, b) => {
    const userId = db.pending[b.token];
    if (!userId) throw new Fail(401, 'Your sign-in has expired, start again');
    if (String(b.code) !== USERS[userId - 1].otp) throw new Fail(400, 'Invalid verification code');
    delete db.pending[b.token];
    const token = crypto.randomBytes(16).toString('hex');
    db.sessions[token] = userId;
    return { token, user: publicUser(USERS[userId - 1]) };
  }],
  ['POST', /^\/auth\/logout$/, true, (m, b, u, q, token) => { delete db.sessions[token]; return { ok: true }; }],
  ['GET', /^\/me$/, true, (m, b, u) => {
    const mine = db.orders.filter((o) => o.userId === u.id).reverse();
    return { user: publicUser(u), stats: { orders: mine.length, spent: round(mine.reduce((s, o) => s + o.total, 0)) }, recentOrders: mine.slice(0, 3) };
  }],
  ['GET', /^\/categories$/, false, () => [...new Set(db.products.map((p) => p.categoryName))]],
  ['GET', /^\/products$/, false, (m, b, u, q) => {
    const text = (q.get('q') || '').toLowerCase();
    const category = q.get('category') || '';
    const found = db.products
      .filter((p) => !category || p.categoryName === category)
      .filter((p) => !text || p.name.toLowerCase().includes(text) || p.description.toLowerCase().includes(text))
      .sort(SORTS[q.get('sort')] || SORTS.featured);
    const totalPages = Math.max(1, Math.ceil(found.length / PAGE_SIZE));
    const page = Math.min(Math.max(1, parseInt(q.get('page'), 10) || 1), totalPages);
    return { items: found.slice((page - 1) * PAGE_SIZE, page * PAGE_SIZE), total: found.length, page, totalPages };
  }],
  ['GET', /^\/products\/(\d+)$/, false, (m) => {
    const p = product(m[1]);
    return { product: p, reviews: db.reviews.filter((r) => r.productId === p.id) };
  }],
  ['GET', /^\/cart$/, true, (m, b, u) => cartJson(cartOf(u.id))],
  ['POST', /^\/cart\/items$/, true, (m, b, u) => {
    const c = cartOf(u.id), p = product(b.productId);
    const line = c.lines.find((l) => l.productId === p.id);
    setQuantity(c, p, (line ? line.quantity : 0) + Number(b.quantity));
    return cartJson(c);
  }],
  ['PUT', /^\/cart\/items\/(\d+)$/, true, (m, b, u) => {
    const c = cartOf(u.id), p = product(m[1]);
    if (!c.lines.some((l) => l.productId === p.id)) throw new Fail(404, `${p.name} is not in the cart`);
    setQuantity(c, p, Number(b.quantity));
    return cartJson(c);
  }],
  ['DELETE', /^\/cart\/items\/(\d+)$/, true, (m, b, u) => {
    const c = cartOf(u.id);
    c.lines = c.lines.filter((l) => l.productId !== Number(m[1]));
    return cartJson(c);
  }],
  ['POST', /^\/cart\/coupon$/, true, (m, b, u) => {
    const code = String(b.code || '').trim().toUpperCase();
    if (!(code in COUPONS)) throw new Fail(400, `Coupon "${code}" is not valid`);
    const c = cartOf(u.id);
    c.coupon = code;
    return cartJson(c);
  }],
  ['PUT', /^\/cart\/shipping$/, true, (m, b, u) => {
    if (!(b.method in SHIPPING)) throw new Fail(400, 'Unknown delivery method');
    const c = cartOf(u.id);
    c.shippingMethod = b.method;
    return cartJson(c);
  }],
  ['POST', /^\/checkout$/, true, (m, b, u) => {
    const c = cartOf(u.id), cart = cartJson(c);
    if (!cart.items.length) throw new Fail(400, 'Your cart is empty');
    const f = (k) => String(b[k] || '').trim();
    const errors = {};
    if (!f('fullName')) errors.fullName = 'Full name is required';
    if (!f('address')) errors.address = 'Address is required';
    if (!f('city')) errors.city = 'City is required';
    if (!/^\d{5,6}$/.test(f('zip'))) errors.zip = 'Enter a 5 or 6 digit ZIP / PIN code';
    if (f('cardNumber').replace(/\s+/g, '') !== TEST_CARD) errors.cardNumber = 'Use the test card 4242 4242 4242 4242';
    if (Object.keys(errors).length) throw new Fail(422, 'Please correct the highlighted fields', errors);
    for (const l of c.lines) {
      const p = product(l.productId);
      if (l.quantity > p.stock) throw new Fail(409, `Only ${p.stock} of ${p.name} left in stock`);
    }
    c.lines.forEach((l) => { db.products[l.productId - 1].stock -= l.quantity; });
    const order = { orderNumber: `ORD-${db.nextOrder++}`, userId: u.id, status: 'processing', total: cart.total,
      createdAt: new Date().toISOString(), items: cart.items.map((l) => ({ productName: l.name, quantity: l.quantity, price: l.price })),
      shipping: { fullName: f('fullName'), address: f('address'), city: f('city'), zip: f('zip') }, channel: 'app' };
    db.orders.push(order);
    db.carts[u.id] = { lines: [], coupon: null, shippingMethod: 'standard' };
    return order;
  }],
  ['GET', /^\/orders$/, true, (m, b, u) => db.orders.filter((o) => o.userId === u.id).reverse()],
  ['GET', /^\/orders\/([^/]+)$/, true, (m, b, u) => {
    const o = db.orders.find((x) => x.orderNumber === decodeURIComponent(m[1]) && x.userId === u.id);
    if (!o) throw new Fail(404, 'Order not found');
    return o;
  }],
  ['POST', /^\/reset$/, false, () => { reset(); return { ok: true }; }],
];

const LOGIN_LAB = `<!doctype html><html><head><meta charset="utf-8"><title>Login lab</title></head>
<body><h1>TestverQA login lab</h1><form id="login-form"><label>Username <input id="username" name="username"></label>
<label>Password <input id="password" name="password" type="password"></label><button id="login-button" type="submit">Sign in</button></form>
<p id="login-result"></p><script>document.getElementById('login-form').onsubmit=function(e){e.preventDefault();
document.getElementById('login-result').textContent='Hello, '+document.getElementById('username').value;};</script></body></html>`;

function send(res, status, body, type = 'application/json') {
  res.writeHead(status, { 'Content-Type': type });
  res.end(type === 'application/json' ? JSON.stringify(body) : body);
}

const server = http.createServer((req, res) => {
  let raw = '';
  req.on('data', (d) => { raw += d; });
  req.on('end', () => {
    const url = new URL(req.url, 'http://127.0.0.1');
    if (req.method === 'GET' && /^\/login-lab\/?$/.test(url.pathname)) return send(res, 200, LOGIN_LAB, 'text/html; charset=utf-8');
    if (!url.pathname.startsWith('/api/')) return send(res, 404, { error: 'Not found' });
    const path = url.pathname.slice(4);
    try {
      const route = ROUTES.find(([method, re]) => method === req.method && re.test(path));
      if (!route) throw new Fail(404, 'Not found');
      const [, re, needsSession, handler] = route;
      const token = (req.headers.authorization || '').replace(/^Bearer /, '');
      const user = USERS[db.sessions[token] - 1];
      if (needsSession && !user) throw new Fail(401, 'Please sign in');
      let body = {};
      try { body = raw ? JSON.parse(raw) : {}; } catch (e) { throw new Fail(400, 'Malformed JSON'); }
      send(res, 200, handler(path.match(re), body, user, url.searchParams, token));
    } catch (e) {
      if (!(e instanceof Fail)) { console.error(e); e = new Fail(500, 'Server error'); }
      send(res, e.status, e.fieldErrors ? { error: e.message, fieldErrors: e.fieldErrors } : { error: e.message });
    }
  });
});

reset();
server.listen(Number(process.env.PORT || 4300), '127.0.0.1', () => {
  console.log(`listening on http://127.0.0.1:${server.address().port}`);
});
